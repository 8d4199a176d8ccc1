/*
 * Eager bean logging its construction; priority 10 exceeds EarlyLow's 1.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;

@Component(lazyInit = false, priority = 10)
public class EarlyHigh {
	public EarlyHigh() {
		Events.LOG.add("earlyHigh");
	}
}
