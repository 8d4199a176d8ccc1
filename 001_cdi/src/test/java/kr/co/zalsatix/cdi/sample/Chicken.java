/*
 * Half of a cycle: needs Egg, which in turn needs Chicken.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;
import kr.co.zalsatix.cdi.annotation.Inject;

@Component
public class Chicken {
	@Inject
	public Egg egg;
}
