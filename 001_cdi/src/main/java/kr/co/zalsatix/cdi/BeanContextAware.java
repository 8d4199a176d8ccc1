/*
 * Lets a bean receive its context; AbstractBeanContext.getBean calls setBeanContext on each
 * lookup.
 */
package kr.co.zalsatix.cdi;

public interface BeanContextAware {

    void setBeanContext(BeanContext beanContext);
}
