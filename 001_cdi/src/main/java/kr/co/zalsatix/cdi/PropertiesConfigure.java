/*
 * Configuration backed by an ordered list of Properties objects held by reference. A lookup scans
 * the list in order and stops at the first object holding the key, so earlier objects take
 * precedence. getConfigure copies a subset filtered by regex.
 */
package kr.co.zalsatix.cdi;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PropertiesConfigure extends AbstractConfigure {
    
    /**
     * Copy-on-write, so a lookup iterates a snapshot while properties are added or cleared
     * concurrently.
     */
    private List<Properties> propertiesList = new CopyOnWriteArrayList<Properties>();
    
    public void addProperties(Properties properties) {
        propertiesList.add(properties);
    }
    
    public void addProperties(Collection<Properties> propertiesCollection) {
        propertiesList.addAll(propertiesCollection);
    }
    
    /**
     * The regex must match the whole key. One Properties is filled in list order, so a key present
     * in several lists keeps the value from the first one.
     */
    public Configure getConfigure(String regex) {
        PropertiesConfigure configure = new PropertiesConfigure();
        Properties props = new Properties();
        configure.addProperties(props);
        for (Properties properties : propertiesList) {
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // Assumes string keys and values; any other entry throws ClassCastException.
                String key = (String) entry.getKey();
                // With the regex db\..* the key db.url is copied but mydb.url is not.
                if (key.matches(regex) && !props.containsKey(key)) {
                    props.setProperty(key, (String) entry.getValue());
                }
            }
        }
        return configure;
    }

    /**
     * Returns a new set, so changing it affects nothing here.
     */
    public Set<String> keySet() {
        Set<String> keySet = new HashSet<String>();
        for (Properties properties : propertiesList) {
            for (Object key : properties.keySet()) {
                keySet.add((String) key);
            }
        }
        return keySet;
    }

    /**
     * Gives null when no object holds the key or the list is empty.
     */
    protected String getStringImpl(String key) {
        String value = null;
        for (Properties properties : propertiesList) {
            value = properties.getProperty(key);
            if (value != null) {
                return value;
            }
        }
        return value;
    }
    
    public boolean hasProperty(String key) {
        return hasProperty(new String[] { key });
    }
    
    /**
     * True if any key is in any object; an empty array gives false. containsKey ignores a
     * Properties object's defaults, which getProperty in getStringImpl does consult.
     */
    public boolean hasProperty(String[] keys) {
        for (Properties properties : propertiesList) {
            for (String key : keys) {
                if (properties.containsKey(key)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void clear() {
        propertiesList.clear();
    }
}
