/*
 * Gets the Car bean and the garage.size property through its constructor, so both fields are final
 * and set at creation.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;
import kr.co.zalsatix.cdi.annotation.Inject;
import kr.co.zalsatix.cdi.annotation.Property;

@Component
public class Garage {
	public final Car car;
	public final int size;

	public Garage(@Inject Car car, @Property("garage.size") int size) {
		this.car = car;
		this.size = size;
	}
}
