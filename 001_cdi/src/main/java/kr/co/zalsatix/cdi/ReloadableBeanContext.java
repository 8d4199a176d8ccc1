/*
 * A bean context that can be reloaded; AbstractBeanContext's reload() passes a null pattern.
 */
package kr.co.zalsatix.cdi;

public interface ReloadableBeanContext extends BeanContext {
	
	public void reload(String pattern);
	
	public void reload();

}
