/*
 * Interceptor declared for the Hook annotation. Its pre- and post-invoke callbacks each only print
 * a line and never read the invocation argument. Only preInvoke declares that it may throw
 * Throwable.
 */
package kr.co.zalsatix.cdi.test.interceptor;

import kr.co.zalsatix.cdi.annotation.AnnotatedMethodInterceptor;
import kr.co.zalsatix.cdi.annotation.AnnotatedMethodInvocation;
import kr.co.zalsatix.cdi.annotation.Interceptor;

@Interceptor(type = Hook.class)
public class HookInterceptor implements AnnotatedMethodInterceptor<Hook> {

	@Override
	public void postInvoke(AnnotatedMethodInvocation<Hook> methodInvocation) {
		System.out.println("postInvoke ...!!");

	}

	@Override
	public void preInvoke(AnnotatedMethodInvocation<Hook> annotatedMethodInvocation) throws Throwable {
		System.out.println("preInvoke ...!!");
	}

}
