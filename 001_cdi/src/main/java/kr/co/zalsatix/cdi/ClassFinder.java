/*
 * Loads the classes found under the given package names, as AbstractClassFinder does.
 */
package kr.co.zalsatix.cdi;

import java.util.Collection;

public interface ClassFinder {

	Collection<Class<?>> findClasses(Collection<String> basePackages);
}
