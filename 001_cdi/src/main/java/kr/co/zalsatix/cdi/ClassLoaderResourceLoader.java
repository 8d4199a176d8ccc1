/*
 * Resolves locations as class-path resources through the ClassUtils class loader taken at
 * construction; a missing resource gives null.
 */
package kr.co.zalsatix.cdi;

import java.net.URL;

import kr.co.zalsatix.cdi.util.ClassUtils;

public class ClassLoaderResourceLoader implements ResourceLoader {
    
    private ClassLoader classLoader = ClassUtils.getClassLoader();

    public URL getResource(String location) {
        return classLoader.getResource(location);
    }
}
