/*
 * Callback contract with a pre hook and a post hook, both given the same invocation record typed
 * by annotation T.
 */
package kr.co.zalsatix.cdi.annotation;

import java.lang.annotation.Annotation;

public interface AnnotatedMethodInterceptor<T extends Annotation> {
    void preInvoke(AnnotatedMethodInvocation<T> methodInvocation) throws Throwable;
    void postInvoke(AnnotatedMethodInvocation<T> methodInvocation);
}
