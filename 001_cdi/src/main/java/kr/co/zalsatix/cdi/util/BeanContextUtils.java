/*
 * Gives static access to one shared ConfigurableBeanContext. setBeanContext stores it in a static
 * field, and every other method passes its arguments unchanged to that context and returns its
 * result. The context must be set before any lookup, because each forwarding method dereferences
 * the field directly.
 */
package kr.co.zalsatix.cdi.util;

import java.util.List;
import java.util.Set;

import kr.co.zalsatix.cdi.ConfigurableBeanContext;
import kr.co.zalsatix.cdi.Configure;

public class BeanContextUtils {
  
  /**
   * Shared by every caller in the same class loader. A later setBeanContext call replaces it for
   * everyone, and while it is null every lookup method throws NullPointerException.
   */
  private static ConfigurableBeanContext beanContext;

  /**
   * Overwrites any earlier context without destroying it.
   */
  public static void setBeanContext(ConfigurableBeanContext beanContext) {
    BeanContextUtils.beanContext = beanContext;
  }

  public static ConfigurableBeanContext getBeanContext() {
    return beanContext;
  }

  public static Object getBean(String name) {
    return beanContext.getBean(name);
  }

  public static <T> T getBean(String name, Class<T> type) {
    return beanContext.getBean(name, type);
  }

  public static <T> List<T> getBeans(Class<T> type) {
    return beanContext.getBeans(type);
  }
  
  /**
   * The property accessors below pass the key and the default straight through. How a missing or
   * malformed value is handled is left to the context.
   */
  public static boolean hasProperty(final String key) {
    return beanContext.hasProperty(key);
  }
  
  public static String getString(final String key) {
    return beanContext.getString(key);
  }

  public static String getString(final String key, final String defaultValue) {
    return beanContext.getString(key, defaultValue);
  }

  public static int getInteger(final String key) {
    return beanContext.getInteger(key);
  }

  public static int getInteger(final String key, final int defaultValue) {
    return beanContext.getInteger(key, defaultValue);
  }

  public static long getLong(final String key) {
    return beanContext.getLong(key);
  }

  public static long getLong(final String key, final long defaultValue) {
    return beanContext.getLong(key, defaultValue);
  }

  public static boolean getBoolean(final String key) {
    return beanContext.getBoolean(key);
  }

  public static boolean getBoolean(final String key, final boolean defaultValue) {
    return beanContext.getBoolean(key, defaultValue);
  }
  
  public static float getFloat(final String key) {
    return beanContext.getFloat(key);
  }

  public static float getFloat(final String key, final float defaultValue) {
    return beanContext.getFloat(key, defaultValue);
  }

  public static double getDouble(final String key) {
    return beanContext.getDouble(key);
  }

  public static double getDouble(final String key, final double defaultValue) {
    return beanContext.getDouble(key, defaultValue);
  }
  
  public static Set<String> keySet() {
    return beanContext.keySet();
  }
  
  /**
   * The regex is passed through as it is; the context does the matching.
   */
  public static Configure getConfigure(final String regex) {
    return beanContext.getConfigure(regex);
  }

}
