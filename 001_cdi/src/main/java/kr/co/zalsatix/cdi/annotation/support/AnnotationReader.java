/*
 * Walks a class's superclasses and interfaces, takes a snapshot of the annotations on each type,
 * its declared fields and its declared methods at construction, then replays them to an
 * AnnotationVisitor. The constructor builds the ordered type list through getClassTree and
 * traverse. accept then makes three passes over that list: all class annotations, then all field
 * annotations, then all method and parameter annotations, closing with visitEnds. Because the
 * snapshot is taken eagerly, one reader can be passed to several visitors, each seeing the same
 * order.
 */
package kr.co.zalsatix.cdi.annotation.support;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * 클래스에 등록된 애너테이션을 읽어 AnnotationVisitor를 콜백하는 독해기
 */
public class AnnotationReader {

    /**
     * One holder per type in the hierarchy; accept only reads this collection.
     */
    private Collection<ClassAnnotationHolder> classAnnotationHolderList;

    public AnnotationReader(Class<?> targetClass) {
        classAnnotationHolderList = getClassAnnotationHolderList(targetClass);
    }

    /**
     * A holder is made for every type in the tree, even one with no annotations, and accept
     * filters out the empty ones. ClassAnnotationHolder does not override equals, so each new
     * holder is distinct and the set drops none of them.
     */
    private static Collection<ClassAnnotationHolder> getClassAnnotationHolderList(Class<?> targetClass) {
        // The holders keep the superclass-first order built by getClassTree.
        Set<ClassAnnotationHolder> classAnnotationHolderList = new LinkedHashSet<ClassAnnotationHolder>();

        for(Class<?> klass : getClassTree(targetClass)) {
            ClassAnnotationHolder holder = new ClassAnnotationHolder();
            holder.klass = klass;
            // getAnnotations includes class annotations inherited through the Inherited
            // meta-annotation, so one annotation can be reported for both a superclass and its
            // subclass.
            holder.classAnnotations = klass.getAnnotations();
            // Every declared field and method gets an entry, even with an empty annotation array,
            // so hasFieldAnnotations and hasMethodAnnotations are true whenever the type declares
            // any field or method.
            for(Field field : klass.getDeclaredFields()) {
                Annotation[] fieldAnnotations = field.getAnnotations();
                holder.fieldAnnotations.put(field, fieldAnnotations);
            }
            for(Method method : klass.getDeclaredMethods()) {
                Annotation[] methodAnnotations = method.getAnnotations();
                holder.methodAnnotations.put(method, methodAnnotations);
            }
            classAnnotationHolderList.add(holder);
        }

        return classAnnotationHolderList;
    }

    /**
     * Iterating a Stack runs from bottom to top, so callers see the types in push order.
     */
    private static Collection<Class<?>> getClassTree(Class<?> klass) {
        Stack<Class<?>> classTree = new Stack<Class<?>>();
        traverse(classTree, klass);
        return classTree;
    }

    /**
     * Depth-first post-order walk: a type is pushed only after its superclass chain and its
     * interfaces, so parents come before children, and null or Object stops the recursion.
     * Example: for C extends B implements I, with B extends A, the pushes are A, B, I, C.
     */
    private static void traverse(Stack<Class<?>> classTree, Class<?> klass) {
        if(klass == null || klass == Object.class)
            return;

        traverse(classTree, klass.getSuperclass());

        for(Class<?> interfaceClass : klass.getInterfaces()) {
            traverse(classTree, interfaceClass);
            // The contains checks keep each type once when it is reached by more than one path,
            // such as an interface implemented by both a class and its superclass.
            if(!classTree.contains(interfaceClass))
                classTree.push(interfaceClass);
        }

        // add current class
        if(!classTree.contains(klass))
            classTree.push(klass);
    }

    /**
     * Because of the three passes, a visitor sees every class annotation in the whole hierarchy
     * before any field annotation, and every field annotation before any method annotation.
     * visitEnds is called once even if nothing was visited.
     */
    public void accept(AnnotationVisitor annotationVisitor) {
        for(ClassAnnotationHolder holder : classAnnotationHolderList) {
            if(holder.hasClassAnnotations())
                holder.visitClassAnnotation(annotationVisitor);
        }
        for(ClassAnnotationHolder holder : classAnnotationHolderList) {
            if(holder.hasFieldAnnotations())
                holder.visitFieldAnnotation(annotationVisitor);
        }
        for(ClassAnnotationHolder holder : classAnnotationHolderList) {
            if(holder.hasMethodAnnotations())
                holder.visitMethodAnnotation(annotationVisitor);
        }

        annotationVisitor.visitEnds();
    }

    /**
     * Snapshot for one type: its class annotations plus insertion-ordered maps from each declared
     * field and method to that member's annotations.
     */
    private static class ClassAnnotationHolder {
        private Class<?> klass;
        private Annotation[] classAnnotations;
        private Map<Field, Annotation[]> fieldAnnotations = new LinkedHashMap<Field, Annotation[]>();
        private Map<Method, Annotation[]> methodAnnotations = new LinkedHashMap<Method, Annotation[]>();

        public boolean hasClassAnnotations() {
            return classAnnotations != null && classAnnotations.length > 0;
        }

        /**
         * visitClassEnds fires once per type, after all of its annotations, and only when it has
         * at least one.
         */
        public void visitClassAnnotation(AnnotationVisitor annotationVisitor) {
            if(hasClassAnnotations()) {
                for(Annotation classAnnotation : classAnnotations) {
                    annotationVisitor.visitClass(classAnnotation, klass);
                }
                annotationVisitor.visitClassEnds(klass);
            }
        }

        public boolean hasFieldAnnotations() {
            return fieldAnnotations.size() > 0;
        }

        /**
         * visitFieldEnds is called for every declared field, including fields with no annotations,
         * since each field has a map entry.
         */
        public void visitFieldAnnotation(AnnotationVisitor annotationVisitor) {
            if(hasFieldAnnotations()) {
                for(Map.Entry<Field, Annotation[]> fieldAnnotationsEntry : fieldAnnotations.entrySet()) {
                    Field field = fieldAnnotationsEntry.getKey();
                    for(Annotation fieldAnnotation : fieldAnnotationsEntry.getValue()) {
                        annotationVisitor.visitField(fieldAnnotation, klass, field);
                    }
                    annotationVisitor.visitFieldEnds(klass, field);
                }
            }
        }

        public boolean hasMethodAnnotations() {
            return methodAnnotations.size() > 0;
        }

        /**
         * visitMethodEnds is called for every declared method, annotated or not;
         * visitMethodParameterEnds is not called from this method.
         */
        public void visitMethodAnnotation(AnnotationVisitor annotationVisitor) {
            for(Map.Entry<Method, Annotation[]> methodAnnotationsEntry : methodAnnotations.entrySet()) {
                Method method = methodAnnotationsEntry.getKey();
                // Parameter annotations are visited once, after all the method's annotations,
                // whether the method has annotations or not.
                for(Annotation methodAnnotation : methodAnnotationsEntry.getValue()) {
                    annotationVisitor.visitMethod(methodAnnotation, klass, method);
                }

                // 메서드 파라미터의 애너테이션을 처리한다.
                final Class<?>[] parameterTypes = method.getParameterTypes();
                final Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                int len = parameterTypes.length;

                // i is the zero-based parameter position given to visitMethodParameter; an
                // unannotated parameter has an empty inner array and produces no calls.
                for(int i = 0; i < len; i++) {
                    Class<?> parameterType = parameterTypes[i];
                    for(Annotation annotation : parameterAnnotations[i]) {
                        annotationVisitor.visitMethodParameter(annotation, klass, method, parameterType, i);
                    }
                }
                annotationVisitor.visitMethodEnds(klass, method);
            }
        }
    }
}
