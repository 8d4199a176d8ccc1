package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;

/**
 * Skipped by the scan: an interface.
 */
@Component
public interface Wheel {
}
