/*
 * Component with no fields. Its constructor only prints a creation message.
 */
package kr.co.zalsatix.cdi.test.component;

import kr.co.zalsatix.cdi.annotation.Component;

@Component
public class BComponent {
	public BComponent() {
		System.out.println("BComponent created..!!");
	}
}
