/*
 * Eager bean logging its construction, with the lower priority of the pair.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;

@Component(lazyInit = false, priority = 1)
public class EarlyLow {
	public EarlyLow() {
		Events.LOG.add("earlyLow");
	}
}
