/*
 * Runtime type annotation with an optional name, a lazyInit flag defaulting to true, a priority
 * defaulting to zero and an invokeType defaulting to LOCAL.
 */
package kr.co.zalsatix.cdi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {
    String name() default "";
    boolean lazyInit() default true;
    int priority() default 0;
    InvokeType invokeType() default InvokeType.LOCAL;
}
