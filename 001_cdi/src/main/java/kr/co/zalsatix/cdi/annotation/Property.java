/*
 * Runtime annotation for fields and parameters holding a single string value, a string array
 * values and a defaultValue, all empty by default.
 */
package kr.co.zalsatix.cdi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Property {
    String value() default "";
    String[] values() default {};
    String defaultValue() default "";
}
