/*
 * Returns the thread context class loader, or the loader of ClassUtils when that is null.
 */
package kr.co.zalsatix.cdi.util;

public class ClassUtils {

  public static ClassLoader getClassLoader() {
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    return (classLoader != null) ? classLoader : ClassUtils.class.getClassLoader();
  }
  
}
