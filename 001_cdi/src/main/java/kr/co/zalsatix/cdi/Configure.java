/*
 * String-keyed configuration read through typed getters, each also offered with a default-value
 * parameter. getConfigure derives a narrower configuration and keySet lists the keys.
 */
package kr.co.zalsatix.cdi;

import java.util.Set;

public interface Configure {

    boolean hasProperty(String key);
    
    String getString(String key);
    
    String getString(String key, String defaultValue);
    
    int getInteger(String key);
    
    int getInteger(String key, int defaultValue);
    
    long getLong(String key);
    
    long getLong(String key, long defaultValue);
    
    boolean getBoolean(String key);
    
    boolean getBoolean(String key, boolean defaultValue);
    
    float getFloat(String key);
    
    float getFloat(String key, float defaultValue);
    
    double getDouble(String key);
    
    double getDouble(String key, double defaultValue);
    
    /**
     * In PropertiesConfigure this returns a new Configure holding only the keys the regex matches.
     */
    Configure getConfigure(String regex);
    
    Set<String> keySet();
}
