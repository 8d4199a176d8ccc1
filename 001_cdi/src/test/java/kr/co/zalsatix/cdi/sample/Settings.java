/*
 * Property injection into fields, a constructor and two PostConstruct methods, with defaults for
 * keys the sample properties lack.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;
import kr.co.zalsatix.cdi.annotation.PostConstruct;
import kr.co.zalsatix.cdi.annotation.Property;

@Component
public class Settings {
	/**
	 * The order of values decides which present key supplies the text.
	 */
	@Property(values = { "car.name", "garage.size" })
	public String nameFirst;

	@Property(values = { "garage.size", "car.name" })
	public String sizeFirst;

	/**
	 * The property text becomes a Label through a constructor that accepts a String.
	 */
	@Property("car.name")
	public Label label;

	public final int doors;
	public int size;
	public int seats;

	/**
	 * car.doors is absent from the sample properties, so doors gets 4.
	 */
	public Settings(@Property(value = "car.doors", defaultValue = "4") int doors) {
		this.doors = doors;
	}

	@PostConstruct
	@Traced
	public void fit(@Property("garage.size") int size) {
		this.size = size;
	}

	@PostConstruct
	public void seat(@Property(value = "car.seats", defaultValue = "5") int seats) {
		this.seats = seats;
	}

	/**
	 * The number constructor comes first and cannot take a name.
	 */
	public static class Label {
		public final String text;

		public Label(int number) {
			this.text = "#" + number;
		}

		public Label(String text) {
			this.text = text;
		}
	}
}
