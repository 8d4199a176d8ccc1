/*
 * Supplies instances of T through get, which may throw, and reports through isSingleton whether
 * they are singletons.
 */
package kr.co.zalsatix.cdi;

public interface Provider<T> {

	T get() throws Exception;
	
	boolean isSingleton();
	
}
