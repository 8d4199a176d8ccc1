/*
 * Describes one registered bean; getBean obtains the instance from getSource.
 */
package kr.co.zalsatix.cdi;

public interface BeanDefinition {

    String getBeanName();
    
    Class<?> getType();
    
    boolean isSingleton();
    
    boolean isLazyInit();
    
	int getPriority();
    
    Object getSource();
}
