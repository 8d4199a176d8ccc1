/*
 * The two invocation kinds a Component may declare, LOCAL or REMOTE.
 */
package kr.co.zalsatix.cdi.annotation;

public enum InvokeType {
    LOCAL, REMOTE;
}
