/*
 * Sample whose fields and whose PostConstruct and PreDestroy parameters draw on the Engine bean
 * and the car properties, logging start and stop to Events.LOG.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;
import kr.co.zalsatix.cdi.annotation.Inject;
import kr.co.zalsatix.cdi.annotation.PostConstruct;
import kr.co.zalsatix.cdi.annotation.PreDestroy;
import kr.co.zalsatix.cdi.annotation.Property;

@Component
public class Car {
	@Inject
	public Engine engine;

	@Inject
	public Engine motor;

	@Property("car.name")
	public String name;

	/**
	 * The first key present supplies the value; car.missing is expected to be absent.
	 */
	@Property(values = { "car.missing", "car.speed" })
	public int speed;

	@Property(value = "car.missing", defaultValue = "7")
	public long fallback;

	@PostConstruct
	public void start(@Inject Engine engine, @Property("car.name") String name) {
		Events.LOG.add("start " + name + " " + (engine == this.engine));
	}

	@PreDestroy
	public void stop(@Property("car.speed") int speed) {
		Events.LOG.add("stop " + speed);
	}
}
