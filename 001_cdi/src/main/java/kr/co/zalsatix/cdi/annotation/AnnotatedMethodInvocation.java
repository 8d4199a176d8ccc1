/*
 * Mutable record of one call to a bean method. The annotation, bean, bean type, method and
 * arguments are fixed at construction, while the return value, a thrown fault and a map of named
 * attributes can be set later. AnnotatedMethodInterceptor's preInvoke and postInvoke both receive
 * an instance, so the attributes give the two hooks one place to share values for the same call.
 */
package kr.co.zalsatix.cdi.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnnotatedMethodInvocation<T extends Annotation> {
    private final T annotation;
    private final Object bean;
    private final Class<?> beanType;
    private final Method method;
    private final Object[] parameters;
    private Object returnObj;
    private Throwable fault;
    /**
     * Attributes live in an unsynchronized HashMap, so their iteration order is not fixed.
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    public AnnotatedMethodInvocation(T annotation, Object bean, Class<?> beanType, Method method, Object[] parameters) {
        this.annotation = annotation;
        this.bean = bean;
        this.beanType = beanType;
        this.method = method;
        this.parameters = parameters;
    }

    public T getAnnotation() {
        return annotation;
    }

    public Object getBean() {
        return this.bean;
    }

    public Class<?> getBeanType() {
        return beanType;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * Returns the array itself, so element changes made by one caller are seen by every other
     * holder of this invocation.
     */
    public Object[] getParameters() {
        return parameters;
    }

    public Object getReturnObject() {
        return returnObj;
    }

    public void setReturnObject(Object returnObj) {
        this.returnObj = returnObj;
    }

    public Throwable getFault() {
        return fault;
    }

    public void setFault(Throwable fault) {
        this.fault = fault;
    }

    /**
     * A null value is dropped silently rather than stored, so setting null does not clear an
     * earlier value for that name; removeAttribute does that.
     */
    public void setAttribute(String name, Object value) {
        if(name == null)
            throw new IllegalArgumentException("'name' parameter must not be null.");
        if(value == null)
            return;
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        if(name == null)
            throw new IllegalArgumentException("'name' parameter must not be null.");
        return attributes.get(name);
    }

    /**
     * A read-only view of the live key set, so it reflects later setAttribute and removeAttribute
     * calls.
     */
    public Collection<String> getAttributeNames() {
        return Collections.unmodifiableCollection(attributes.keySet());
    }

    public Object removeAttribute(String name) {
        if(name == null)
            throw new IllegalArgumentException("'name' parameter must not be null.");
        return attributes.remove(name);
    }

    public void clearAttributes() {
        attributes.clear();
    }
}
