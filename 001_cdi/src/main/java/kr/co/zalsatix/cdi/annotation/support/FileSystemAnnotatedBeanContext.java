/*
 * Builds a component bean context whose classes are found by scanning given files or directories
 * with a FileSystemClassFinder. Each constructor only chooses a finder variant and forwards it,
 * with the base package and optionally a collection of properties file locations, to
 * ComponentAnnotatedBeanContext.
 */
package kr.co.zalsatix.cdi.annotation.support;

import java.io.File;
import java.util.Collection;

/**
 * 파일 시스템을 열람하여 BeanContext 컨테이너를 생성한다. <br/>
 * 해당 정보 조회를 위해 ClassLoader를 사용한다.
 */
public class FileSystemAnnotatedBeanContext extends ComponentAnnotatedBeanContext {

    /**
     * Variants without a ClassLoader leave the finder's classLoader field as its superclass sets
     * it.
     */
    public FileSystemAnnotatedBeanContext(String basePackage, ClassLoader classLoader, File targetFile) {
        super(basePackage, new FileSystemClassFinder(classLoader, targetFile));
    }

    public FileSystemAnnotatedBeanContext(String basePackage, File targetFile) {
        super(basePackage, new FileSystemClassFinder(targetFile));
    }

    /**
     * The finder is built before the superclass constructor runs, so a null file or collection
     * throws IllegalArgumentException and no context is created.
     */
    public FileSystemAnnotatedBeanContext(String basePackage, ClassLoader classLoader, Collection<File> targetFiles) {
        super(basePackage, new FileSystemClassFinder(classLoader, targetFiles));
    }

    public FileSystemAnnotatedBeanContext(String basePackage, Collection<File> targetFiles) {
        super(basePackage, new FileSystemClassFinder(targetFiles));
    }

    /**
     * These variants also pass the properties file locations on to ComponentAnnotatedBeanContext.
     */
    public FileSystemAnnotatedBeanContext(String basePackage, ClassLoader classLoader, File targetFile, Collection<String> propertiesFileLocations) {
        super(basePackage, new FileSystemClassFinder(classLoader, targetFile), propertiesFileLocations);
    }

    public FileSystemAnnotatedBeanContext(String basePackage, File targetFile, Collection<String> propertiesFileLocations) {
        super(basePackage, new FileSystemClassFinder(targetFile), propertiesFileLocations);
    }

    public FileSystemAnnotatedBeanContext(String basePackage, ClassLoader classLoader, Collection<File> targetFiles, Collection<String> propertiesFileLocations) {
        super(basePackage, new FileSystemClassFinder(classLoader, targetFiles), propertiesFileLocations);
    }

    public FileSystemAnnotatedBeanContext(String basePackage, Collection<File> targetFiles, Collection<String> propertiesFileLocations) {
        super(basePackage, new FileSystemClassFinder(targetFiles), propertiesFileLocations);
    }
}
