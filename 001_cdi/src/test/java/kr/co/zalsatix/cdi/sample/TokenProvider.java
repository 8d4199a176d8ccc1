/*
 * Provider whose Traced get hands out a new AtomicInteger holding the next count, 1 on the first
 * call and 2 on the second.
 */
package kr.co.zalsatix.cdi.sample;

import java.util.concurrent.atomic.AtomicInteger;

import kr.co.zalsatix.cdi.Provider;
import kr.co.zalsatix.cdi.annotation.Component;

@Component
public class TokenProvider implements Provider<AtomicInteger> {
	private final AtomicInteger issued = new AtomicInteger();

	@Traced
	public AtomicInteger get() {
		return new AtomicInteger(issued.incrementAndGet());
	}

	public boolean isSingleton() {
		return true;
	}
}
