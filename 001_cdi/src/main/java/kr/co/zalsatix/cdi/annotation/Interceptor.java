/*
 * Runtime type annotation that is itself annotated with Component, naming through type an
 * annotation class the marked interceptor is tied to.
 */
package kr.co.zalsatix.cdi.annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Component
public @interface Interceptor {
    Class<? extends Annotation> type();
}
