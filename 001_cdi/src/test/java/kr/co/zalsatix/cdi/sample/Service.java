/*
 * Methods marked Traced, which TraceInterceptor wraps: a replacement lets the interceptor answer
 * without running the body, and fail shows a thrown exception reaching postInvoke.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;

@Component
public class Service {

	@Traced
	public String greet(String name) {
		Events.LOG.add("greet");
		return "hi " + name;
	}

	@Traced(replacement = "from interceptor")
	public String cached() {
		Events.LOG.add("cached");
		return "from method";
	}

	@Traced
	public void fail() {
		throw new IllegalStateException("broken");
	}

	@Traced(replacement = "7")
	public int count() {
		return 0;
	}
}
