/*
 * Bean lookup by name, by name with a checked cast, and by assignable type.
 */
package kr.co.zalsatix.cdi;

import java.util.List;

public interface BeanContext {
    
	Object getBean(String name);
	
	<T> T getBean(String name, Class<T> type);
	
	<T> List<T> getBeans(Class<T> type);
}
