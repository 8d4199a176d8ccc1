/*
 * Interceptor with empty pre and post hooks, usable as a base that overrides only one of them; it
 * neither reads nor changes the invocation.
 */
package kr.co.zalsatix.cdi.annotation.support;

import java.lang.annotation.Annotation;

import kr.co.zalsatix.cdi.annotation.AnnotatedMethodInterceptor;
import kr.co.zalsatix.cdi.annotation.AnnotatedMethodInvocation;

public class DefaultAnnotatedMethodHandler<T extends Annotation> implements AnnotatedMethodInterceptor<T> {
    @Override
    public void preInvoke(AnnotatedMethodInvocation<T> methodInvocation) throws Throwable {
        // do nothing
    }

    @Override
    public void postInvoke(AnnotatedMethodInvocation<T> methodInvocation) {
        // do nothing
    }
}
