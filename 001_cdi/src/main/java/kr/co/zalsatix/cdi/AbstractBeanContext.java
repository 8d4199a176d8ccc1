/*
 * Keeps a registry of bean definitions by name and resolves names to instances on demand. addBean
 * stores definitions. getBean obtains each instance from its definition's source and tracks names
 * in progress so it can report circular references. The typed lookups build on getBean. reload
 * registers the context itself as a bean; the constructor calls it, and subclasses override
 * reload(String) to add their own loading.
 */
package kr.co.zalsatix.cdi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.zalsatix.cdi.annotation.support.SimpleBeanDefinition;

import org.apache.log4j.Logger;

public abstract class AbstractBeanContext implements ReloadableBeanContext, BeanContext {
	
	protected final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Keyed by bean name, so adding a definition under a name already present replaces the earlier
	 * one.
	 */
	protected Map<String, BeanDefinition> beanDefinitions = new ConcurrentHashMap<String, BeanDefinition>();
	
    public AbstractBeanContext() {
        reload();
    }

	/**
	 * A null name or bean is ignored; the object is wrapped as a singleton whose type is its
	 * runtime class.
	 */
	public void addBean(String name, Object bean) {
		if (name == null || bean == null) {
			return;
		}
		
		SimpleBeanDefinition beanDefinition = new SimpleBeanDefinition(bean);
		beanDefinition.setBeanName(name);
		beanDefinition.setSingleton(true);
		beanDefinition.setType(bean.getClass());
		addBean(beanDefinition);
	}

	protected final void addBean(BeanDefinition beanDefinition) {
		if (beanDefinition == null) {
			return;
		}
		beanDefinitions.put(beanDefinition.getBeanName(), beanDefinition);
		if (logger.isDebugEnabled()) {
			logger.debug("'" + beanDefinition.getBeanName() + "' bean added into context");
		}
	}
	
	public BeanDefinition removeBean(String name) {
		if (name == null) {
			return null;
		}
		if (beanDefinitions.containsKey(name)) {
			return beanDefinitions.remove(name);
		}
		return null;
	}

	/**
	 * Names being resolved, in the order resolution reached them, so the error shows the chain. If
	 * resolving a leads to getBean("b") and that leads back to getBean("a"), the message reads "a
	 * bean [A] --> b bean [B] --> a bean".
	 */
	private Map<String, BeanDefinition> circularReferenceChecker = new LinkedHashMap<String, BeanDefinition>();
    private Set<String> checkedBeanDefinitionNames = new HashSet<String>();
	
	/**
	 * Synchronized and reentrant, so a source may look up other beans on the same thread; a null
	 * or unknown name gives null.
	 */
	public synchronized Object getBean(String name) {
		if (name == null) {
			return null;
		}
		BeanDefinition beanDefinition = beanDefinitions.get(name);
		if (beanDefinition == null) {
			return null;
		}

		// Tracking covers a name's resolutions until one succeeds. Then the name joins the checked
		// set and is never tracked again.
		boolean alreadyChecked = checkedBeanDefinitionNames.contains(name);
		if (!alreadyChecked && circularReferenceChecker.containsKey(name)) {
			StringBuilder sb = new StringBuilder();
			sb.append("Circular reference is found. ");
			
			for (BeanDefinition def : circularReferenceChecker.values()) {
				sb.append(def.getBeanName()).append(" bean [");
				sb.append(def.getType().getCanonicalName()).append("]");
				sb.append(" --> ");
			}
			sb.append(beanDefinition.getBeanName()).append(" bean");
			
			throw new BeanContextException(sb.toString());
		}

		Object bean = null;
		if (!alreadyChecked) {
		    // Recorded before getSource, so a nested lookup of this same name is caught as a
		    // cycle.
		    circularReferenceChecker.put(name, beanDefinition);
		}
		try {
			bean = beanDefinition.getSource();
			checkedBeanDefinitionNames.add(name);
			
			// The context is handed to an aware bean on every lookup, not only the first.
			if (bean instanceof BeanContextAware) {
			    ((BeanContextAware) bean).setBeanContext(this);
			}
			return bean;
		} catch (Throwable t) {
			throw new BeanContextException("Could not load '" + name + "' bean", t);
		}
		finally {
		    // The name is removed even on failure, so a later retry is not mistaken for a cycle.
		    if (!alreadyChecked) {
	            circularReferenceChecker.remove(name);
		    }
		}
	}

	/**
	 * A missing bean yields null, because casting null succeeds; both lookup and cast failures are
	 * rethrown as BeanContextException.
	 */
	public <T> T getBean(String name, Class<T> type) {
		if (name == null || type == null) {
			return null;
		}
		
		Object bean = null;
		try {
			bean = getBean(name);
			return type.cast(bean);
		} catch (ClassCastException e) {
			throw new BeanContextException("Could not cast " + name + " bean(" + bean.getClass().getCanonicalName() + ") to " + 
					type.getCanonicalName(), e);
		} catch (Throwable t) {
			throw new BeanContextException("Could not load '" + name + "' bean", t);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> List<T> getBeans(Class<T> type) {
		if (type == null) {
			return Collections.emptyList();
		}
		
		// A class whose canonical name holds a '$', such as a generated subclass p.Foo$$Sub, is
		// replaced by the class named before the first '$', here p.Foo.
		String name = type.getCanonicalName();
		int idx = name.indexOf('$');
		if (idx != -1) {
			try {
				name = name.substring(0, idx);
				type = (Class<T>) Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new BeanContextException("Could not cast " + type + " to " + name, e);
			}
		}
		
		List<T> beans = new ArrayList<T>();
		// Matches on each definition's declared type and fetches through getBean; the list follows
		// the map's iteration order.
		for (BeanDefinition beanDefinition : beanDefinitions.values()) {
			if (type.isAssignableFrom(beanDefinition.getType())) {
				beans.add(getBean(beanDefinition.getBeanName(), type));
			}
		}
		return beans;
	}

	public void reload(String pattern) {
        synchronized (beanDefinitions) {
            // The bean name is the simple class name with its first letter lowered, so MyContext
            // becomes myContext.
            String name = getClass().getSimpleName();
            name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
            addBean(name, this);
        }
	}

	public void reload() {
	    reload(null);
	}

	public abstract void destroy();
}
