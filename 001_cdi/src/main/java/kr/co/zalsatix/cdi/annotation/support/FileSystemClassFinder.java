/*
 * Finds class resources under a base package by walking a set of files and directories.
 * Directories are expanded, jar files are read entry by entry, and loose .class files are checked
 * one at a time. getResources does the walk, hands the per-entry matching to the
 * AbstractClassFinder helpers, and gathers their results without duplicates.
 */
package kr.co.zalsatix.cdi.annotation.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;
import java.util.jar.JarInputStream;

import kr.co.zalsatix.cdi.AbstractClassFinder;
import kr.co.zalsatix.cdi.util.IOUtils;

/**
 * basePath 패키지로부터 하위에 존재하는 BeanDefinition 대상이 되는 *.class를 조회한다.
 */
public class FileSystemClassFinder extends AbstractClassFinder {

    /**
     * The HashSet drops duplicate File objects given to the constructors, but its iteration order,
     * and so the scan order, is not fixed.
     */
    private Set<File> targetFiles = new HashSet<File>();

    /**
     * Delegating to this(targetFile) first keeps the null check; the class loader is then set on
     * the inherited field.
     */
    public FileSystemClassFinder(ClassLoader classLoader, File targetFile) {
        this(targetFile);
        this.classLoader = classLoader;
    }

    public FileSystemClassFinder(File targetFile) {
        if(targetFile == null)
            throw new IllegalArgumentException("'targetFile' parameter must not be null");
        this.targetFiles.add(targetFile);
    }

    public FileSystemClassFinder(ClassLoader classLoader, Collection<File> targetFiles) {
        this(targetFiles);
        this.classLoader = classLoader;
    }

    public FileSystemClassFinder(Collection<File> targetFiles) {
        if(targetFiles == null)
            throw new IllegalArgumentException("'targetFiles' parameter must not be null");
        this.targetFiles.addAll(targetFiles);
    }

    @Override
    protected Collection<String> getResources(String basePackage) {
        String basePath = basePackage.replace('.', '/');
        if(!basePath.endsWith("/")) {
            basePath += "/";
        }

        // Keeps first-seen order and drops a resource name found in more than one target.
        Set<String> resources = new LinkedHashSet<String>();
        // 대상 파일과 디렉터리에서 찾는다.
        Stack<File> stack = new Stack<File>();
        stack.addAll(targetFiles);
        while(!stack.isEmpty()) {
            File file = stack.pop();
            if(file.isDirectory()) {
                File[] children = file.listFiles();
                // listFiles returns null when a directory cannot be read, and such a directory is
                // skipped rather than failing the scan.
                if(children != null)
                    stack.addAll(Arrays.asList(children));
                continue;
            }
            String filePath = file.getAbsolutePath();
            // Backslashes become slashes so the path has the same form on every platform.
            filePath = filePath.replace('\\','/');

            // The extension checks are case-sensitive, so a file ending in .JAR or .CLASS is
            // ignored.
            if(filePath.endsWith(".jar")) {
                // JAR open using standard class..
                FileInputStream fileInputStream = null;
                JarInputStream jarInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    jarInputStream = new JarInputStream(fileInputStream);
                    resources.addAll(getResources(jarInputStream, basePackage));
                } catch(IOException e) {
                    logger.error("Malicious jar file: " + file, e);
                } finally {
                    // Close errors are ignored so they cannot replace the resources already
                    // gathered.
                    if(jarInputStream != null)
                        try {
                            jarInputStream.close();
                        } catch(IOException ignore) {}
                    // Also closes the file stream for a jar stream that could not be made around it.
                    IOUtils.close(fileInputStream);
                }
                continue;
            }

            // Files that are neither directories, jars nor class files are ignored.
            if(filePath.endsWith(".class")) {
                String resource = getResource(file, basePackage);
                // A null from getResource means this file yields no resource.
                if(resource != null) {
                    resources.add(resource);
                }
            }
        }
        return resources;
    }
}
