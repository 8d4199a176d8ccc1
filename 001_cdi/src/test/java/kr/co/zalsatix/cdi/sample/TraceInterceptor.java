/*
 * Logs the method name before each Traced call, and the return value and fault after it. A
 * non-empty replacement is set as the return value in preInvoke, which the Service checks show
 * skips the method body.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.AnnotatedMethodInterceptor;
import kr.co.zalsatix.cdi.annotation.AnnotatedMethodInvocation;
import kr.co.zalsatix.cdi.annotation.Interceptor;

@Interceptor(type = Traced.class)
public class TraceInterceptor implements AnnotatedMethodInterceptor<Traced> {

	public void preInvoke(AnnotatedMethodInvocation<Traced> invocation) throws Throwable {
		Events.LOG.add("pre " + invocation.getMethod().getName());
		String replacement = invocation.getAnnotation().replacement();
		if (replacement.length() > 0) {
			// Only int-returning methods get the text parsed, so "7" becomes Integer 7; other
			// methods get the string itself.
			boolean number = invocation.getMethod().getReturnType() == int.class;
			invocation.setReturnObject(number ? (Object) Integer.valueOf(replacement) : replacement);
		}
	}

	public void postInvoke(AnnotatedMethodInvocation<Traced> invocation) {
		Events.LOG.add("post " + invocation.getReturnObject() + " " + invocation.getFault());
	}
}
