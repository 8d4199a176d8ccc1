/*
 * One of two Wheel components, which makes Wheel injection by type ambiguous.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;

@Component
public class FrontWheel implements Wheel {
}
