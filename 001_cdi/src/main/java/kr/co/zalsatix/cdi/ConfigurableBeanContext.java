/*
 * Combines bean lookup and typed configuration access in one type.
 */
package kr.co.zalsatix.cdi;

public interface ConfigurableBeanContext extends BeanContext, Configure {
}
