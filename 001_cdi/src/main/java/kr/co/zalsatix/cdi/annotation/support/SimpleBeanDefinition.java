/*
 * Minimal bean definition that adds only a fixed source object, set once at construction, to what
 * AbstractBeanDefinition provides.
 */
package kr.co.zalsatix.cdi.annotation.support;

import kr.co.zalsatix.cdi.AbstractBeanDefinition;

/**
 * 단순 BeanDefinition 구현체
 */
public class SimpleBeanDefinition extends AbstractBeanDefinition {

    private final Object source;

    public SimpleBeanDefinition(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return this.source;
    }
}
