/*
 * Receives the context through setBeanContext and exposes it, so a caller can check that the
 * context handed itself out.
 */
package kr.co.zalsatix.cdi.sample;

import kr.co.zalsatix.cdi.BeanContext;
import kr.co.zalsatix.cdi.BeanContextAware;
import kr.co.zalsatix.cdi.annotation.Component;

@Component(name = "aware")
public class Aware implements BeanContextAware {
	public BeanContext beanContext;

	public void setBeanContext(BeanContext beanContext) {
		this.beanContext = beanContext;
	}
}
