/*
 * Component used by the test. It holds two fields marked for injection, a field marked to take the
 * "prop.a" property, and lifecycle methods marked for after construction and before destruction.
 * doTest carries Hook, which HookInterceptor is declared for.
 */
package kr.co.zalsatix.cdi.test.component;

import kr.co.zalsatix.cdi.annotation.Component;
import kr.co.zalsatix.cdi.annotation.Inject;
import kr.co.zalsatix.cdi.annotation.PostConstruct;
import kr.co.zalsatix.cdi.annotation.PreDestroy;
import kr.co.zalsatix.cdi.annotation.Property;
import kr.co.zalsatix.cdi.test.interceptor.Hook;

@Component
public class TestComponent {
	private String name = "hello";

	@Inject
	private AComponent acmp;

	@Inject
	private BComponent bcmp;

	@Property("prop.a")
	private String propa;

	public TestComponent() {
		System.out.println("TestComponent created..!!");
	}

	/**
	 * @return the name
	 */
	public String getName() {
		// Nothing shown changes name, so this returns "hello".
		return name;

	}

	@PostConstruct
	public void prepare() {
		System.out.println("prepare....");
	}

	@PreDestroy
	public void destroy() {
		System.out.println("destory....");
	}

	@Hook(message = "test")
	public void doTest() {
		System.out.println("doTest");
		// If propa was never assigned, string concatenation prints "null".
		System.out.println("propa = " + propa);
	}
}
