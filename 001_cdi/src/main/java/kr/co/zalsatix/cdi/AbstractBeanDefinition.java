/*
 * Mutable bean description: fields start as null, false and 0 and nothing here validates them, so
 * a definition is only as complete as the code calling the setters.
 */
package kr.co.zalsatix.cdi;

/**
 * Holds the name, type, scope, lazy flag and priority of a bean; subclasses supply the source.
 */
public abstract class AbstractBeanDefinition implements BeanDefinition {

	private String beanName;
	private Class<?> type;
	private boolean singleton;
	private boolean lazyInit;
	/**
	 * Among eager beans the higher value is built first, so priority 10 comes before 1.
	 */
	private int priority;

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public boolean isSingleton() {
		return singleton;
	}

	public void setSingleton(boolean singleton) {
		this.singleton = singleton;
	}

	public boolean isLazyInit() {
		return lazyInit;
	}

	public void setLazyInit(boolean lazyInit) {
		this.lazyInit = lazyInit;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public abstract Object getSource();
}
