/*
 * Unchecked error that the bean contexts raise for failed loads, failed casts and circular
 * references; its four constructors mirror those of RuntimeException.
 */
package kr.co.zalsatix.cdi;

public class BeanContextException extends RuntimeException {
    
	private static final long serialVersionUID = -9086569118363312618L;
	
    public BeanContextException() {
        super();
    }

    public BeanContextException(String message) {
        super(message);
    }

    public BeanContextException(Throwable cause) {
        super(cause);
    }

    public BeanContextException(String message, Throwable cause) {
        super(message, cause);
    }
}
