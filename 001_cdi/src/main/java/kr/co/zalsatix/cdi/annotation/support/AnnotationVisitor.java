/*
 * No-op callback base for AnnotationReader, so subclasses override only the hooks they need. The
 * reader calls class, then field, then method hooks, follows each element's annotations with that
 * element's Ends hook, and calls visitEnds last.
 */
package kr.co.zalsatix.cdi.annotation.support;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 클래스에 등록된 애너테이션을 처리하는 콜백 핸들러.
 */
public class AnnotationVisitor {

    public void visitClass(Annotation annotation, Class<?> klass) {
    }

    public void visitClassEnds(Class<?> klass) {
    }

    public void visitField(Annotation annotation, Class<?> klass, Field field) {
    }

    public void visitFieldEnds(Class<?> klass, Field field) {
    }

    public void visitMethod(Annotation annotation, Class<?> klass, Method method) {
    }

    public void visitMethodParameter(Annotation annotation, Class<?> klass, Method method, Class<?> parameterType, int index) {
    }

    public void visitMethodParameterEnds(Class<?> klass, Method method, Class<?> parameterType) {
    }

    public void visitMethodEnds(Class<?> klass, Method method) {
    }

    public void visitEnds() {
    }
}
