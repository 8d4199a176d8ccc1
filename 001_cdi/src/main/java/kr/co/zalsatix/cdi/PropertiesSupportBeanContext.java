/*
 * Bean context whose configuration comes from system properties and properties files, with typed
 * access and conversion to objects. reload reads each file location through the resource loader
 * and can write the entries into the system properties. It then swaps in a new
 * PropertiesConfigure, to which every getter delegates. getProperty turns a property string into
 * an instance of a requested type, using a registered converter, a public one-argument
 * constructor, or the value as a class name. The result is cached until the next reload.
 */
package kr.co.zalsatix.cdi;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.zalsatix.cdi.util.BeanContextUtils;
import kr.co.zalsatix.cdi.util.IOUtils;

import org.apache.log4j.Logger;

public abstract class PropertiesSupportBeanContext extends AbstractBeanContext 
        implements ConfigurableBeanContext {
	
    /**
     * Turns a property string into a value of the type it is registered under.
     */
    private interface Converter {
        Object convert(String value);
    }
    
	/**
	 * Static and shared by every context; it is filled once in the static block and only read
	 * afterwards. Primitive and wrapper classes map to the same converter, so int.class and
	 * Integer.class convert alike.
	 */
	private static final Map<Class<?>, Converter> registeredConveters = new LinkedHashMap<Class<?>, Converter>();
	protected final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Volatile because reload replaces the whole object. Each getter reads it once, so it sees
	 * either the old or the new properties, never a mix.
	 */
	private volatile PropertiesConfigure propetiesConfigure = new PropertiesConfigure();
	/**
	 * Resolved in order through resourceLoader on every reload.
	 */
	private Collection<String> propertiesFileLocations;
	private ResourceLoader resourceLoader;
	/**
	 * When true, the system properties are the first source and every file entry is also written
	 * into them.
	 */
	private boolean isUseSystemProperties = true;

    public PropertiesSupportBeanContext(Collection<String> propertiesFileLocations, 
            boolean isUseSystemProperties) {
        // Resources are looked up through the ClassUtils class loader.
        this(propertiesFileLocations, new ClassLoaderResourceLoader(), isUseSystemProperties);
    }

    public PropertiesSupportBeanContext(Collection<String> propertiesFileLocations) {
        // System properties are used by default.
        this(propertiesFileLocations, true);
    }
    
    public PropertiesSupportBeanContext(Collection<String> propertiesFileLocations, 
            ResourceLoader resourceLoader, boolean isUseSystemProperties) {
        // The three fields are assigned before the reload call below, since reload reads all of
        // them.
        this.propertiesFileLocations = propertiesFileLocations;
        this.resourceLoader = resourceLoader;
        this.isUseSystemProperties = isUseSystemProperties;
        logger.debug("useSystemProperties = " + isUseSystemProperties);
        BeanContextUtils.setBeanContext(this);
        reload();
    }
    
	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#hasProperty(java.lang.String)
	 */
	public boolean hasProperty(String key) {
		return propetiesConfigure.hasProperty(key);
	}

	public boolean hasProperty(String[] keys) {
		return propetiesConfigure.hasProperty(keys);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getString(java.lang.String)
	 */
	public String getString(String key) {
		// Like the getters below, this reads whatever configuration the latest reload installed.
		return propetiesConfigure.getString(key);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getString(java.lang.String, java.lang.String)
	 */
	public String getString(String key, String defaultValue) {
		return propetiesConfigure.getString(key, defaultValue);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getInteger(java.lang.String)
	 */
	public int getInteger(String key) {
		return propetiesConfigure.getInteger(key);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getInteger(java.lang.String, int)
	 */
	public int getInteger(String key, int defaultValue) {
		return propetiesConfigure.getInteger(key, defaultValue);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getLong(java.lang.String)
	 */
	public long getLong(String key) {
		return propetiesConfigure.getLong(key);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getLong(java.lang.String, long)
	 */
	public long getLong(String key, long defaultValue) {
		return propetiesConfigure.getLong(key, defaultValue);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getBoolean(java.lang.String)
	 */
	public boolean getBoolean(String key) {
		return propetiesConfigure.getBoolean(key);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getBoolean(java.lang.String, boolean)
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		return propetiesConfigure.getBoolean(key, defaultValue);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getFloat(java.lang.String)
	 */
	public float getFloat(String key) {
		return propetiesConfigure.getFloat(key);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getFloat(java.lang.String, float)
	 */
	public float getFloat(String key, float defaultValue) {
		return propetiesConfigure.getFloat(key, defaultValue);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getDouble(java.lang.String)
	 */
	public double getDouble(String key) {
		return propetiesConfigure.getDouble(key);
	}

	/* (non-Javadoc)
	 * @see kr.co.zalsatix.cdi.ConfigurableBeanContext#getDouble(java.lang.String, double)
	 */
	public double getDouble(String key, double defaultValue) {
		return propetiesConfigure.getDouble(key, defaultValue);
	}

    /**
     * Overloads Object.getClass() by parameter only, so the no-argument getClass() used in reload
     * still returns the runtime class.
     */
    public Class<?> getClass(String key) {
        return propetiesConfigure.getClass(key);
    }

    public Class<?> getClass(String key, Class<?> defaultValue) {
        return propetiesConfigure.getClass(key, defaultValue);
    }

    public Configure getConfigure(String regex) {
	    return propetiesConfigure.getConfigure(regex);
	}

	public Set<String> keySet() {
        return propetiesConfigure.keySet();
    }

    /**
     * Cache of getProperty results keyed by [keys, type, defaultValue]. The keys array is wrapped
     * with Arrays.asList so that equal arrays give equal keys. ConcurrentHashMap rejects null
     * values, hence the NULL_OBJ marker.
     */
    private Map<List<Object>, Object> instances = new ConcurrentHashMap<List<Object>, Object>();

    static {
        registeredConveters.put(String.class, new Converter() {
            public Object convert(String value) {
                // Only this converter trims, so " a " becomes "a".
                return value != null ? value.trim() : null;
            }
        });
        Converter intConverter = new Converter() {
            public Object convert(String value) {
                // No trimming: "8080" gives 8080 but " 8080" throws NumberFormatException, which
                // escapes getProperty for a registered type.
                return value != null ? Integer.valueOf(value) : 0;
            }
        };
        registeredConveters.put(Integer.TYPE, intConverter);
        registeredConveters.put(Integer.class, intConverter);
        Converter longConverter = new Converter() {
            public Object convert(String value) {
                return value != null ? Long.valueOf(value) : 0L;
            }
        };
        registeredConveters.put(Long.TYPE, longConverter);
        registeredConveters.put(Long.class, longConverter);
        Converter floatConverter = new Converter() {
            public Object convert(String value) {
                return value != null ? Float.valueOf(value) : 0f;
            }
        };
        Converter booleanConverter = new Converter() {
            public Object convert(String value) {
                // Only "true", in any case, gives true; "yes", "1" and null give false, and it
                // never throws.
                return "true".equalsIgnoreCase(value);
            }
        };
        registeredConveters.put(Boolean.TYPE, booleanConverter); 
        registeredConveters.put(Boolean.class, booleanConverter);                  
        registeredConveters.put(Float.TYPE, floatConverter);
        registeredConveters.put(Float.class, floatConverter);
        Converter doubleConverter = new Converter() {
            public Object convert(String value) {
                return value != null ? Double.valueOf(value) : 0d;
            }
        };
        registeredConveters.put(Double.TYPE, doubleConverter);
        registeredConveters.put(Double.class, doubleConverter);   
        Converter byteConverter = new Converter() {
            public Object convert(String value) {
                // Yields the first byte of value.getBytes(), the encoding in the platform default
                // charset, so "A" gives 65 in an ASCII-compatible charset; an empty string gives
                // null.
                return value != null && value.length() > 0 ? Byte.valueOf(value.getBytes()[0]) : null;
            }
        };
        registeredConveters.put(Byte.TYPE, byteConverter); 
        registeredConveters.put(Byte.class, byteConverter);
        registeredConveters.put(byte[].class, new Converter() {
            public Object convert(String value) {
                return value != null ? value.getBytes() : null;
            }
        });
        Converter charConverter = new Converter() {
            public Object convert(String value) {
                // First character only; an empty string gives null.
                return value != null && value.length() > 0 ? Character.valueOf(value.charAt(0)) : null;
            }
        };
        registeredConveters.put(Character.TYPE, charConverter); 
        registeredConveters.put(Character.class, charConverter);
        registeredConveters.put(char[].class, new Converter() {
            public Object convert(String value) {
                return value != null ? value.toCharArray() : null;
            }
        });
        Converter shortConverter = new Converter() {
            public Object convert(String value) {
                return value != null ? Short.valueOf(value) : 0;
            }
        };
        registeredConveters.put(Short.TYPE       , shortConverter);
        registeredConveters.put(Short.class       , shortConverter);
    }
    
    /**
     * No default, so a missing key gives null.
     */
    protected final Object getProperty(String key, Class<?> type) {
        return getProperty(new String[] { key }, type, null);
    }
    
    protected Object getProperty(String key, Class<?> type, String defaultValue) {
        return getProperty(new String[] { key }, type, defaultValue);
    }
    
    // cache marker for properties that resolved to null
    private static Object NULL_OBJ = new Object();
    
    /**
     * Takes the string from the first key that has a value, else from defaultValue, then converts
     * it to type. Example: type java.io.File with value "/tmp/x" has no registered converter, so
     * the File(String) constructor is used with the trimmed string. A value that stays null gives
     * null without any conversion.
     */
    protected Object getProperty(String[] keys, Class<?> type, String defaultValue) {
        // check in memory properties
        List<Object> cacheKey = Arrays.<Object>asList(Arrays.asList(keys), type, defaultValue);
        if (instances.containsKey(cacheKey)) {
            Object obj = instances.get(cacheKey);
            if (obj == NULL_OBJ) {
                return null;
            }
            return obj;
        }
        
        // find properties
        String key = null;
        String value = null;
        int len = keys.length;
        
        // With keys {"a.port", "port"} and only port set, the loop stops at port and converts its
        // value.
        for (int i = 0; i < len; i++) {
            key = keys[i];
            value = getString(key);
            if (value != null) {
                break;
            }
        }
        
        // apply default value if need
        if (value == null) {
            // From here key serves only the log messages below.
            key = null;
            value = defaultValue;
        }
        
        Object obj = null;
        if (value != null) {
            if (!registeredConveters.containsKey(type)) {
                // Tries public one-argument constructors whose parameter type has a converter, in
                // the order reflection returns them, which is unspecified. The first that succeeds
                // wins; a failing one is logged and skipped.
                for (Constructor<?> c : type.getConstructors()) {
                    Class<?>[] argumentTypes = c.getParameterTypes();
                    if (argumentTypes.length == 1 && registeredConveters.containsKey(argumentTypes[0])) {
                        try {
                            Object[] arguments = new Object[] { registeredConveters.get(argumentTypes[0])
                                    .convert(value) };
                            obj = c.newInstance(arguments);
                            break;
                        } catch (InvocationTargetException e) {
                            if (logger.isTraceEnabled()) {
                                logger.trace("Could not instantiate object from '" + key + "' property for " + 
                                        type.getCanonicalName(), e.getCause());
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            if (logger.isTraceEnabled()) {
                                logger.trace("Could not instantiate object from '" + key + "' property for " + 
                                        type.getCanonicalName(), t);
                            }
                        }
                    }
                }
                // Last resort: the value names a class, which is created through its no-argument
                // constructor. Example: type Runnable with value a.b.Task yields a new Task if
                // Task implements Runnable. A class that loads but does not fit gives null, with
                // no retry.
                if (obj == null) {
                    try {
                        Class<?> klass = Class.forName(value);
                        if (type.isAssignableFrom(klass)) {
                            obj = klass.newInstance();
                        }
                    }
                    catch (Throwable t1) {
                        // Reached when Class.forName or newInstance throws. The same steps repeat
                        // with the thread's context class loader, and a second failure is logged.
                        try {
                            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                            Class<?> klass = classLoader.loadClass(value);
                            if (type.isAssignableFrom(klass)) {
                                obj = klass.newInstance();
                            }
                        } catch (Throwable t2) {
                            logger.error(t2);
                        }
                    }
                }
            } else {
                // Registered types skip the constructor and class-name steps.
                obj =  registeredConveters.get(type).convert(value);
            }
        }
        // Null results are cached too. A constructed object is cached as it is, so until the next
        // reload every caller passing the same arguments gets the same instance.
        instances.put(cacheKey, obj != null ? obj : NULL_OBJ);
        return obj;
    }

    
    @Override
	public void reload(String pattern) {
		// Re-registers the context as a bean first. The block below then holds the same monitor as
		// the block in the super call, so two reloads of one context never load files at once.
		super.reload(pattern);
		
        synchronized (beanDefinitions) {
		    
            List<Properties> propertiesList = new ArrayList<Properties>();
            
            if (isUseSystemProperties) {
                // System properties come first in the list, so lookups find them before any file.
                // Each file's entries are also written into them, so if file a sets x=1 and file b
                // sets x=2, lookups see 2. Without system properties the first file wins and
                // lookups see 1.
                propertiesList.add(System.getProperties());
            }
            
            for (String propertiesFileLocation : propertiesFileLocations) {
                
                URL resource = resourceLoader.getResource(propertiesFileLocation);
                // A missing file is logged and skipped, not treated as an error.
                if (resource == null) {
                    logger.error(propertiesFileLocation + " can't find in " + resourceLoader);
                    continue;
                }
                
                InputStream inStream = null;
                try {
                    Properties properties = new Properties();
                    inStream = resource.openStream();
                    // Properties.load(InputStream) reads the file as ISO 8859-1 with escapes.
                    properties.load(inStream);
                    
                    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        
                        if (isUseSystemProperties) {
                            System.setProperty(key, value);
                        }
                    }
                    propertiesList.add(properties);
                } catch (IOException e) {
                    // Aborts the reload. The old properties stay in use, since they are replaced
                    // only after the loop.
                    throw new IllegalStateException("I/O error occurs", e);
                } finally {
                    IOUtils.close(inStream);
                }
            }
            // The new properties replace the old ones only here, after every file has loaded, so a
            // lookup during the reload still finds the old ones.
            PropertiesConfigure configure = new PropertiesConfigure();
            configure.addProperties(propertiesList);
            propetiesConfigure = configure;
            // Drops conversions made from the old values, so getProperty reads the new ones.
            instances.clear();
		}
	}

}
