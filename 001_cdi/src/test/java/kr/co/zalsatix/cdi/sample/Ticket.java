/*
 * Non-singleton component: each lookup builds a new Ticket.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.annotation.Component;
import kr.co.zalsatix.cdi.annotation.Scope;

@Component
@Scope(singleton = false)
public class Ticket {
}
