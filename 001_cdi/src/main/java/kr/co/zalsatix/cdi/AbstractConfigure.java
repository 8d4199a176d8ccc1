/*
 * Turns the raw text from getStringImpl into typed values, so subclasses only have to look up
 * strings. Each one-argument getter delegates to its two-argument form with null, 0 or false as
 * the default. Only a null lookup result selects the default, so any present text, however odd,
 * goes to the parser.
 */
package kr.co.zalsatix.cdi;

import kr.co.zalsatix.cdi.util.ClassUtils;

/**
 * Typed getters on top of getStringImpl. A missing key gives the default (null, 0 or false when
 * none is given); text that does not parse throws.
 */
public abstract class AbstractConfigure implements Configure {

    public String getString(String key) {
        return getStringImpl(key);
    }

    public String getString(String key, String defaultValue) {
        String value = getStringImpl(key);
        return value != null ? value : defaultValue;
    }

    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    public int getInteger(String key, int defaultValue) {
        String value = getStringImpl(key);
        // Integer.valueOf throws NumberFormatException on text such as "12a" or " 5", since
        // nothing is trimmed here; the boxed result is then unboxed to int.
        return value != null ? Integer.valueOf(value) : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        String value = getStringImpl(key);
        return value != null ? Long.valueOf(value) : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Only "true", in any case, yields true.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getStringImpl(key);
        // So "yes" or "1" give false even when the default is true.
        return value != null ? "true".equalsIgnoreCase(value) : defaultValue;
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        String value = getStringImpl(key);
        return value != null ? Float.valueOf(value) : defaultValue;
    }

    public double getDouble(String key) {
        return getDouble(key, 0d);
    }

    public double getDouble(String key, double defaultValue) {
        String value = getStringImpl(key);
        return value != null ? Double.valueOf(value) : defaultValue;
    }

    public Class<?> getClass(String key) {
        return getClass(key, null);
    }

    /**
     * The value is a class name loaded through the ClassUtils class loader.
     */
    public Class<?> getClass(String key, Class<?> defaultValue) {
        String value = getStringImpl(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // A missing class is rethrown as IllegalArgumentException naming both the value and
            // the key, with the original exception as cause.
            return ClassUtils.getClassLoader().loadClass(value);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Could not load '" + value + "' class from '" + key + "' property", e);
        }
    }

    /**
     * Returns the raw value, or null when the key is absent; null is the only signal the getters
     * above treat as missing.
     */
    protected abstract String getStringImpl(String key);
}
