/*
 * Component whose constructor prints a message. Its BComponent field is marked for injection.
 */
package kr.co.zalsatix.cdi.test.component;

import kr.co.zalsatix.cdi.annotation.Component;
import kr.co.zalsatix.cdi.annotation.Inject;

@Component
public class AComponent {
	@Inject
	private BComponent bcmp;

	public AComponent() {
		System.out.println("AComponent created..!!");
	}
}
