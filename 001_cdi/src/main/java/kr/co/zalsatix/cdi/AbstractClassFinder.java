/*
 * Turns package names into loaded classes. A subclass lists candidate class names for each package
 * through getResources(String), and findClasses loads each one with the class loader, skipping
 * nested classes and names outside the package. The two final helpers convert jar entries or class
 * files into such names.
 */
package kr.co.zalsatix.cdi;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import kr.co.zalsatix.cdi.util.ClassUtils;

import org.apache.log4j.Logger;

public abstract class AbstractClassFinder implements ClassFinder {

	protected final Logger logger = Logger.getLogger(getClass());
	protected ClassLoader classLoader;

	public Collection<Class<?>> findClasses(Collection<String> basePackages) {
		// Falls back to the ClassUtils loader unless one has already been set.
		if (classLoader == null) {
			classLoader = ClassUtils.getClassLoader();
		}
		Set<Class<?>> classes = new HashSet<Class<?>>();
		for (String basePackage : basePackages) {
			for (String resource : getResources(basePackage)) {
				// do not support inner class
				if (resource.indexOf('$') != -1 ||
						!resource.startsWith(basePackage)) {
					continue;
				}
				try {
					classes.add(classLoader.loadClass(resource));
				} catch (Throwable t) {
					if (logger.isTraceEnabled()) {
						logger.trace("Could not load class from resource name '" + 
								resource + "'", t);
					} else if (logger.isDebugEnabled()) {
						String message = t.getMessage();
						logger.debug("Could not load class from resource name '" + 
								resource + "' caused by " + t.getClass().getCanonicalName() + 
								(message != null ? ": " + message : ""));
					}
				}
			}
		}
		return classes;
	}
	
	protected final Collection<String> getResources(JarInputStream jarInputStream, 
			String basePackage) throws IOException {
		String basePath = basePackage.replace('.', '/');
		if (!basePath.endsWith("/")) {
			basePath += "/";
		}
		Set<String> classes = new HashSet<String>();
		JarEntry jarEntry = null;
		// Reads the stream from its current position to the end; entries in subpackages are
		// included too.
		while ((jarEntry = jarInputStream.getNextJarEntry()) != null) {
            if (jarEntry.isDirectory()) {
            	continue;
            }
            String name = jarEntry.getName();
            if (name.startsWith(basePath) && name.endsWith(".class")) {
            	// Drops the 6 characters of ".class", so com/foo/Bar.class under com.foo becomes
            	// com.foo.Bar.
            	String className = name.replace('/', '.').substring(0, name.length() - 6);
            	classes.add(className);
            }
		}
		return classes;
	}
	
	protected final String getResource(File file, String basePackage) {
		String basePath = basePackage.replace('.', '/');
		if (!basePath.endsWith("/")) {
			basePath += "/";
		}
		String filePath = file.getAbsolutePath();
		filePath = filePath.replace('\\', '/');
		// Cuts from the first occurrence of the package path and drops the last 6 characters, so
		// /out/com/foo/Bar.class gives com.foo.Bar; gives null when the path is absent.
		int idx = filePath.indexOf(basePath);
		if (idx == -1) {
			return null;
		}
		return filePath.substring(idx, filePath.length() - 6).replace('/', '.');
	}
	
	protected abstract Collection<String> getResources(String basePackage);
}
