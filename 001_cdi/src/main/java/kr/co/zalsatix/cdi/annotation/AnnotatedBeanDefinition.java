/*
 * A bean definition that also carries an annotation of type A, returned by getAnnotation.
 */
package kr.co.zalsatix.cdi.annotation;

import java.lang.annotation.Annotation;

import kr.co.zalsatix.cdi.BeanDefinition;

public interface AnnotatedBeanDefinition<A extends Annotation> extends BeanDefinition {
    A getAnnotation();
}
