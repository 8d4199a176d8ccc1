/*
 * Hook for releasing resources; dispose may throw any checked exception.
 */
package kr.co.zalsatix.cdi;

public interface Disposable {

	void dispose() throws Exception;
}
