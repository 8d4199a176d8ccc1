/*
 * Builds a bean container from the classes found in the given base packages. Each public,
 * non-abstract class with @Component, directly or through a meta-annotation, becomes a lifecycle
 * definition. While an annotation visitor reads the class, its field, constructor-parameter and
 * lifecycle-method annotations are turned into deferred tasks and parameter getters. reload
 * registers those definitions, optionally filtered by a regex on the bean name, and creates the
 * non-lazy ones, while destroy disposes and unregisters them; both hold the lock on
 * beanDefinitions. Methods with other annotations run through a cglib subclass that calls
 * interceptor beans looked up by annotation type before and after the real method.
 */
package kr.co.zalsatix.cdi.annotation.support;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import kr.co.zalsatix.cdi.AbstractBeanDefinition;
import kr.co.zalsatix.cdi.BeanContextException;
import kr.co.zalsatix.cdi.BeanDefinition;
import kr.co.zalsatix.cdi.ClassFinder;
import kr.co.zalsatix.cdi.Disposable;
import kr.co.zalsatix.cdi.PropertiesSupportBeanContext;
import kr.co.zalsatix.cdi.Provider;
import kr.co.zalsatix.cdi.annotation.AnnotatedMethodInterceptor;
import kr.co.zalsatix.cdi.annotation.AnnotatedMethodInvocation;
import kr.co.zalsatix.cdi.annotation.Component;
import kr.co.zalsatix.cdi.annotation.Inject;
import kr.co.zalsatix.cdi.annotation.Interceptor;
import kr.co.zalsatix.cdi.annotation.PostConstruct;
import kr.co.zalsatix.cdi.annotation.PreDestroy;
import kr.co.zalsatix.cdi.annotation.Property;
import kr.co.zalsatix.cdi.annotation.Scope;
import kr.co.zalsatix.cdi.util.ClassUtils;
import kr.co.zalsatix.cdi.util.StringUtils;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public class ComponentAnnotatedBeanContext extends PropertiesSupportBeanContext {
	/**
	 * Maps a method annotation type to the name of the AnnotatedMethodInterceptor bean that
	 * handles it. It is recreated on each first load and read at call time by
	 * AnnotationMethodInterceptorHandler.
	 */
	private Map<Class<? extends Annotation>, String> annotatedMethodHandlers;
	private Collection<String> basePackages;
	private ClassFinder classFinder;

	/**
	 * @param basePackage
	 *            package whose classes are scanned for components
	 * @param classFinder
	 *            finds the classes of the base package
	 */
	public ComponentAnnotatedBeanContext(String basePackage, ClassFinder classFinder) {
		// Delegates with an empty list of properties file locations.
		this(basePackage, classFinder, Collections.EMPTY_LIST);
	}

	/**
	 * Registers the bean that intercepts methods annotated with the given annotation type. Only annotation types that
	 * can target methods are registered.
	 * 
	 * @param annotationType
	 *            method annotation type
	 * @param beanName
	 *            name of the AnnotatedMethodInterceptor bean
	 */
	public <A extends Annotation> void setAnnotatedMethodHandler(Class<A> annotationType, String beanName) {
		// An annotation type without @Target is ignored. Otherwise it is registered only when
		// METHOD is among its targets, so @Target({TYPE, METHOD}) qualifies but @Target(TYPE) does
		// not. A later call for the same type replaces the earlier bean name.
		if (!annotationType.isAnnotationPresent(Target.class))
			return;

		Target target = annotationType.getAnnotation(Target.class);
		ElementType[] elementTypes = target.value();

		if (elementTypes == null) {
			return;
		}

		for (ElementType elementType : elementTypes) {
			if (elementType == ElementType.METHOD) {
				annotatedMethodHandlers.put(annotationType, beanName);
				if (logger.isDebugEnabled())
					logger.debug("AnnotatedMethodHandler added for " + annotationType.getCanonicalName() + ": " + beanName);
				return;
			}
		}
	}

	private Object getBean(Inject inject, String altName, Class<?> type) {
		String beanName = inject.name();
		boolean specified = true;

		if (beanName == null || beanName.length() == 0) {
			specified = false;
			beanName = altName;
			beanName = Character.toLowerCase(beanName.charAt(0)) + beanName.substring(1);
		}

		Object targetBean = getBean(beanName, type);

		// An explicit name that finds nothing never falls back to a type match; it simply returns
		// null.
		if (!specified && targetBean == null) {
			List<?> beans = getBeans(type);

			if (logger.isDebugEnabled())
				logger.debug("Found " + type + " type beans: " + beans);

			int beansSize = beans.size();
			if (beansSize == 1) {
				targetBean = beans.get(0);
			} else if (beansSize > 1) {
				throw new BeanContextException("ambiguous bean injection for " + type.getCanonicalName() + ": " + beans);
			}
		}

		if (targetBean == null) {
			if (logger.isDebugEnabled())
				logger.debug("No defined " + beanName + " bean");
		}

		return targetBean;
	}

	/**
	 * Definitions keyed by component class. They are filled only during the one-time load and
	 * reused by every later reload, which re-registers the matching ones.
	 */
	private Map<Class<?>, ComponentAnnotatedBeanLifeCycleContext> componentAnnotatedBeanLifeCycleContext = new HashMap<Class<?>, ComponentAnnotatedBeanLifeCycleContext>();

	/**
	 * Set once the package scan finishes, so later reloads skip rescanning.
	 */
	private boolean loaded;

	public ComponentAnnotatedBeanContext(String basePackage, ClassFinder classFinder, Collection<String> propertiesFileLocations) {
		this(Arrays.asList(basePackage), classFinder, propertiesFileLocations);
	}

	/**
	 * The constructor ends with reload, so scanning, registration and eager instantiation all
	 * happen while the context is being constructed.
	 */
	public ComponentAnnotatedBeanContext(Collection<String> basePackages, ClassFinder classFinder, Collection<String> propertiesFileLocations) {
		super(propertiesFileLocations);

		this.basePackages = basePackages;
		this.classFinder = classFinder;
		reload();
	}

	public void destroy() {
		destroy(null);
	}

	/**
	 * Disposes and unregisters every definition whose name fully matches the regex, or all of them
	 * when pattern is null. "contextClasses" is always kept, so the scanned class list survives
	 * any destroy.
	 */
	public void destroy(final String pattern) {
		synchronized (beanDefinitions) {
			List<BeanDefinition> prioritySortedBeanDefinitions = new ArrayList<BeanDefinition>();
			prioritySortedBeanDefinitions.addAll(beanDefinitions.values());

			// Ascending priority: lower-priority beans are disposed first, the reverse of the
			// eager creation order in reload.
			Collections.sort(prioritySortedBeanDefinitions, new Comparator<BeanDefinition>() {
				public int compare(BeanDefinition o1, BeanDefinition o2) {
					return o1.getPriority() - o2.getPriority();
				}
			});

			for (BeanDefinition beanDefinition : prioritySortedBeanDefinitions) {
				String beanName = beanDefinition.getBeanName();
				boolean matched = !"contextClasses".equals(beanName) && (pattern == null || Pattern.matches(pattern, beanName));

				if (matched) {
					// Dispose failures are only logged, so one failing bean does not stop the
					// removal of the others.
					if (beanDefinition instanceof Disposable) {
						try {
							((Disposable) beanDefinition).dispose();
						} catch (Throwable e) {
							logger.error(beanDefinition.getBeanName() + " destroy failure", e);
						}
					}

					beanDefinitions.remove(beanName);
				}
			}
		}
	}

	/**
	 * Returns early without a class finder or packages. Otherwise it destroys the matching beans,
	 * lets the superclass reload, then re-adds matching component definitions from the cached map.
	 * The lock is held throughout, so no other reload or destroy interleaves.
	 */
	public void reload(String pattern) {
		if (classFinder == null || basePackages == null)
			return;

		synchronized (beanDefinitions) {
			destroy(pattern);
			super.reload(pattern);

			loadBeanContext(classFinder, basePackages);

			List<BeanDefinition> eagerInitBeans = new ArrayList<BeanDefinition>();

			for (ComponentAnnotatedBeanLifeCycleContext beanDefinition : componentAnnotatedBeanLifeCycleContext.values()) {
				String beanName = beanDefinition.getBeanName();
				boolean matched = pattern == null || Pattern.matches(pattern, beanName);

				if (matched) {
					addBean(beanDefinition);

					if (!beanDefinition.isLazyInit())
						eagerInitBeans.add(beanDefinition);
				}
			}

			// Descending priority, so higher-priority eager beans are created first. For
			// priorities 10 and 1, the bean with 10 is instantiated before the bean with 1.
			Collections.sort(eagerInitBeans, new Comparator<BeanDefinition>() {
				public int compare(BeanDefinition o1, BeanDefinition o2) {
					return o2.getPriority() - o1.getPriority();
				}
			});

			for (BeanDefinition beanDefinition : eagerInitBeans) {
				if (logger.isTraceEnabled())
					logger.trace("'" + beanDefinition.getBeanName() + "' bean eager instantiation");

				try {
					// getSource creates and caches the singleton, or unwraps a Provider, and its
					// post-construct tasks run here. Failures are logged per bean, so the
					// remaining beans are still created.
					beanDefinition.getSource();
				} catch (Throwable e) {
					logger.error(beanDefinition.getBeanName() + " bean instantiation failure", e);
				}
			}
		}
	}

	/**
	 * Scans the packages once and builds one definition per component class, attaching tasks
	 * through a fresh visitor per class. The visitor's fields hold per-class state. It relies on
	 * visitClass coming first, on each method's parameters arriving between visitMethod and
	 * visitMethodEnds, and on visitEnds coming last.
	 */
	private void loadBeanContext(ClassFinder classFinder, Collection<String> basePackages) {
		if (loaded)
			return;

		annotatedMethodHandlers = new ConcurrentHashMap<Class<? extends Annotation>, String>();
		Collection<Class<?>> classes = classFinder.findClasses(basePackages);

		if (logger.isTraceEnabled())
			logger.trace("ContextClasses has been found from '" + basePackages + "': " + classes.size() + " count(s)");

		// Registers the full scanned class list as a bean named "contextClasses", which destroy
		// never removes.
		addBean("contextClasses", classes);

		for (final Class<?> targetClass : classes) {
			AnnotationReader reader;

			try {
				if (targetClass.isInterface())
					continue;

				int modifiers = targetClass.getModifiers();

				// Only public, concrete classes can become components; interfaces, abstract and
				// non-public classes are skipped.
				if (Modifier.isAbstract(modifiers) || !Modifier.isPublic(modifiers)) {
					continue;
				}

				if (logger.isTraceEnabled())
					logger.trace(targetClass + " class traverse starts");

				reader = new AnnotationReader(targetClass);
			} catch (Throwable ignore) {
				if (logger.isTraceEnabled())
					logger.trace("Could not read " + targetClass, ignore);

				continue;
			}

			try {
				reader.accept(new AnnotationVisitor() {
					// Components are singletons unless a @Scope annotation sets singleton to
					// false.
					private boolean singleton = true;
					private Class<? extends Annotation> interceptor;
					private ComponentAnnotatedBeanLifeCycleContext componentAnnotatedBeanDefinition;
					private List<ParameterGetter> postConstructParameters;
					private List<ParameterGetter> preDestroyParameters;

					public void visitClass(Annotation annotation, Class<?> klass) {
						if (logger.isTraceEnabled())
							logger.trace(targetClass + " visitClass(" + annotation + ", " + klass + ")");

						Class<? extends Annotation> annotationType = annotation.annotationType();

						if (annotationType == Component.class) {
							onComponent((Component) annotation);
						} else if (annotationType.isAnnotationPresent(Component.class)) {
							// Supports meta-annotation: an annotation type that itself carries
							// @Component makes the class a component, using that @Component's
							// attributes.
							onComponent(annotationType.getAnnotation(Component.class));
						}

						if (annotationType == Scope.class) {
							Scope scope = (Scope) annotation;
							singleton = scope.singleton();
						}

						if (annotationType == Interceptor.class) {
							Interceptor interceptor = (Interceptor) annotation;
							this.interceptor = interceptor.type();
						}

					}

					private void onComponent(Component component) {
						if (component == null)
							return;

						// Only the first @Component seen creates the definition; later ones on the
						// same class are ignored.
						if (componentAnnotatedBeanDefinition != null)
							return;

						componentAnnotatedBeanDefinition = new ComponentAnnotatedBeanLifeCycleContext(component, targetClass);
						componentAnnotatedBeanLifeCycleContext.put(targetClass, componentAnnotatedBeanDefinition);

						if (logger.isDebugEnabled())
							logger.debug(targetClass.getCanonicalName() + " class [beanName=" + componentAnnotatedBeanDefinition.getBeanName()
									+ "] annotated " + component);
					}

					public void visitField(Annotation annotation, Class<?> klass, final Field field) {
						// Field and method annotations are ignored until visitClass has made the
						// class a component.
						if (componentAnnotatedBeanDefinition == null)
							return;

						if (logger.isTraceEnabled())
							logger.trace(targetClass + " visitField(" + annotation + ", " + klass + ", " + field + ")");

						Class<?> annotationType = annotation.annotationType();

						if (annotationType == Inject.class) {
							final Inject inject = (Inject) annotation;

							// The injection is deferred into a post-construct task, so the
							// dependency is resolved when an instance is created, not during the
							// scan. The field name drives name-based lookup.
							ComponentAnnotatedBeanTask postConstructTask = new ComponentAnnotatedBeanTask() {
								public void run(Object source) throws Exception {
									Object targetBean = getBean(inject, field.getName(), field.getType());

									if (targetBean == null) {
										if (logger.isDebugEnabled())
											logger.debug("No found matched bean for " + field.getName() + " field("
													+ field.getType().getCanonicalName() + ")");

										return;
									}

									field.setAccessible(true);

									try {
										// A null source happens when the class had no single
										// public constructor; only static fields can then be
										// filled, through a null target.
										if (source == null && Modifier.isStatic(field.getModifiers())) {
											field.set(null, targetBean);
										} else {
											field.set(source, targetBean);
										}
									} catch (Throwable ex) {
										logger.error("Could not inject bean(" + targetBean.getClass().getCanonicalName() + ") to '" + field.getName()
												+ "' field(" + field.getType().getCanonicalName() + ")", ex);
									}
								}

								public String toString() {
									StringBuilder sb = new StringBuilder();
									sb.append("annotation[" + inject + "]");
									sb.append(", field[" + field + "]");
									return sb.toString();
								}
							};

							componentAnnotatedBeanDefinition.postConstructTasks.add(postConstructTask);
						} else if (annotationType == Property.class) {
							final Property propertyAnnotation = (Property) annotation;
							final String[] keys = getKeys(propertyAnnotation);
							final String defaultValue = propertyAnnotation.defaultValue();

							ComponentAnnotatedBeanTask postConstructTask = new ComponentAnnotatedBeanTask() {
								public void run(Object source) throws Exception {
									// An empty defaultValue counts as no default, so a missing
									// property yields null and the field keeps its initial value.
									boolean hasDefaultValue = defaultValue != null && defaultValue.length() != 0;
									Object property = getProperty(keys, field.getType(), hasDefaultValue ? defaultValue : null);
									if (property == null) {
										logger.debug("No defined property for " + targetClass.getCanonicalName() + "." + field.getName()
												+ " field from " + Arrays.asList(keys) + " keys");

										return;
									}

									if (logger.isDebugEnabled()) {
										logger.debug("Property value is " + property + " from " + propertyAnnotation);
									}

									field.setAccessible(true);

									if (source == null && Modifier.isStatic(field.getModifiers())) {
										field.set(null, property);
									} else {
										try {
											field.set(source, property);
										} catch (Throwable ex) {
											logger.error("Could not inject '" + property + "' property value to " + targetClass.getCanonicalName()
													+ ".'" + field.getName() + "' field(" + field.getType().getCanonicalName() + ")", ex);
										}
									}
								}

								public String toString() {
									StringBuilder sb = new StringBuilder();
									sb.append("annotation[" + propertyAnnotation + "]");
									return sb.toString();
								}
							};

							componentAnnotatedBeanDefinition.postConstructTasks.add(postConstructTask);
						}
					}

					public void visitMethod(Annotation annotation, Class<?> klass, Method method) {
						if (componentAnnotatedBeanDefinition == null)
							return;

						if (logger.isTraceEnabled())
							logger.trace(targetClass + " visitMethod(" + annotation + ", " + klass + ", " + method + ")");

						Class<?> annotationType = annotation.annotationType();

						// @PostConstruct and @PreDestroy open a parameter list that
						// visitMethodParameter fills and visitMethodEnds turns into a task. Any
						// other method annotation is recorded as an interceptor annotation under
						// the method key.
						if (annotationType == PostConstruct.class) {
							postConstructParameters = new ArrayList<ParameterGetter>();
						} else if (annotationType == PreDestroy.class) {
							preDestroyParameters = new ArrayList<ParameterGetter>();
						} else {
							componentAnnotatedBeanDefinition.addMethodInterceptorAnnotation(toHashCode(method), annotation, klass);
						}
					}

					public void visitMethodParameter(Annotation annotation, Class<?> klass, Method method, final Class<?> parameterType, int index) {
						// Parameters are collected only for the lifecycle method currently open;
						// parameters of other methods are ignored.
						if (postConstructParameters == null && preDestroyParameters == null)
							return;

						// When both lists are open, the post-construct list receives the
						// parameters.
						List<ParameterGetter> parameterGetter = postConstructParameters != null ? postConstructParameters : preDestroyParameters;

						Class<?> annotationType = annotation.annotationType();
						if (annotationType == Inject.class) {
							final Inject inject = (Inject) annotation;

							parameterGetter.add(new ParameterGetter() {
								public Object getParameter() throws Exception {
									// Parameters have no name to inject by, so the type's simple
									// name is lower-camel-cased as the fallback bean name.
									Object targetBean = getBean(inject, parameterType.getSimpleName(), parameterType);

									if (targetBean == null && logger.isDebugEnabled()) {
										logger.debug("No found matched bean for " + parameterType.getCanonicalName());
									}

									return targetBean;
								}

								public String toString() {
									StringBuilder sb = new StringBuilder();
									sb.append("annotation[" + inject + "]");
									sb.append(", parameterType[" + parameterType + "]");
									return sb.toString();
								}
							});
						} else if (annotationType == Property.class) {
							final Property propertyAnnotation = (Property) annotation;
							final String[] keys = getKeys(propertyAnnotation);

							// A missing property only warns; the getter then gives the default value or
							// null.
							if (!hasProperty(keys)) {
								logger.warn("Could not find property for " + klass.getCanonicalName() + " [" + method.getName() + "] method from "
										+ Arrays.asList(keys) + " keys");
							}

							final String defaultValue = propertyAnnotation.defaultValue();
							final boolean hasDefaultValue = defaultValue != null && defaultValue.length() != 0;

							parameterGetter.add(new ParameterGetter() {
								public Object getParameter() throws Exception {
									return getProperty(keys, parameterType, hasDefaultValue ? defaultValue : null);
								}

								public String toString() {
									StringBuilder sb = new StringBuilder();
									sb.append("annotation[" + propertyAnnotation + "]");
									return sb.toString();
								}
							});
						} else {
							// Every parameter of a lifecycle method must be injectable, so an
							// unsupported annotation aborts the scan of this class.
							throw new BeanContextException(klass.getCanonicalName() + "#" + method.getName() + " "
									+ (postConstructParameters != null ? "@PostConstruct" : "@PreDestroy") + " annotated method "
									+ parameterType.getCanonicalName() + " doesn't define @Inject or @Property");
						}
					}

					public void visitMethodEnds(Class<?> klass, Method method) {
						if (componentAnnotatedBeanDefinition == null)
							return;

						if (postConstructParameters != null) {
							ComponentAnnotatedBeanTask postConstructTask = new MethodInvokeComponentAnnotatedBeanTask(method, postConstructParameters);
							componentAnnotatedBeanDefinition.postConstructTasks.add(postConstructTask);
							// Resetting the lists closes the current method, so parameters of the
							// next method are not mixed in.
							postConstructParameters = null;
						}

						if (preDestroyParameters != null) {
							ComponentAnnotatedBeanTask preDestroyTask = new MethodInvokeComponentAnnotatedBeanTask(method, preDestroyParameters);
							componentAnnotatedBeanDefinition.preDestroyTasks.add(preDestroyTask);
							preDestroyParameters = null;
						}
					}

					// Final step per class: it applies scope, registers the class as the handler
					// for its @Interceptor type, and prepares constructor-based creation. Creation
					// needs exactly one public constructor; with none or several, the constructor
					// stays null and getSource creates no instance.
					public void visitEnds() {
						if (componentAnnotatedBeanDefinition == null)
							return;

						componentAnnotatedBeanDefinition.setSingleton(singleton);

						if (interceptor != null)
							setAnnotatedMethodHandler(interceptor, componentAnnotatedBeanDefinition.getBeanName());

						Constructor<?>[] constructors = targetClass.getConstructors();

						if (constructors.length == 0) {
							if (logger.isTraceEnabled()) {
								logger.trace(targetClass.getCanonicalName() + " doesn't have an accessible constructor.");
							}
							return;
						}

						if (constructors.length > 1) {
							if (logger.isTraceEnabled()) {
								logger.trace(targetClass.getCanonicalName() + " have too many constructors to instantiate");
							}
							return;
						}

						Constructor<?> constructor = constructors[0];
						// Each parameter must carry @Inject or @Property, read in annotation
						// order. An @Inject ends the scan for that parameter; any other annotation
						// throws.
						componentAnnotatedBeanDefinition.constructor = constructor;

						final Class<?>[] parameterTypes = constructor.getParameterTypes();
						Annotation[][] parameterAnnotations = constructor.getParameterAnnotations();

						int i = 0;
						for (Annotation[] annotations : parameterAnnotations) {
							final Class<?> parameterType = parameterTypes[i++];

							for (Annotation annotation : annotations) {
								Class<?> annotationType = annotation.annotationType();

								if (annotationType == Inject.class) {
									final Inject inject = (Inject) annotation;
									// Getters run in parameter order at creation time, so the
									// argument array lines up with the constructor's parameter
									// types.
									componentAnnotatedBeanDefinition.constructorParameterGetters.add(new ParameterGetter() {
										public Object getParameter() throws Exception {
											return getBean(inject, parameterType.getSimpleName(), parameterType);
										}
									});

									break;
								} else if (annotationType == Property.class) {
									final Property propertyAnnotation = (Property) annotation;
									final String[] keys = getKeys(propertyAnnotation);

									final String defaultValue = propertyAnnotation.defaultValue();
									final boolean hasDefaultValue = defaultValue != null && defaultValue.length() != 0;

									// For a constructor a missing property without a default value is
									// fatal, unlike for lifecycle methods.
									if (!hasDefaultValue && !hasProperty(keys)) {
										throw new BeanContextException("Could not find property value for " + targetClass.getCanonicalName()
												+ " constructor from " + Arrays.asList(keys) + " keys");
									}

									componentAnnotatedBeanDefinition.constructorParameterGetters.add(new ParameterGetter() {
										public Object getParameter() throws Exception {
											return getProperty(keys, parameterType, hasDefaultValue ? defaultValue : null);
										}
									});
								} else {
									throw new BeanContextException(targetClass.getCanonicalName() + " constructor's " + parameterType.getCanonicalName()
											+ " doesn't define @Inject or @Property");
								}
							}
						}

						componentAnnotatedBeanDefinition = null;
					}
				});
			} catch (Throwable ex) {
				logger.error(targetClass.getCanonicalName() + " class couldn't traverse", ex);
			}
		}

		loaded = true;
	}

	/**
	 * Lookup keys are value first, then each of values, all trimmed. Entries that StringUtils.trim
	 * turns into null are dropped, so for value " a " and values {"b"} the keys are ["a", "b"].
	 */
	private String[] getKeys(Property propertyAnnotation) {
		String value = StringUtils.trim(propertyAnnotation.value());
		String[] values = propertyAnnotation.values();

		List<String> keyList = new ArrayList<String>();
		if (value != null) {
			keyList.add(value);
		}

		if (values != null) {
			for (String val : values) {
				val = StringUtils.trim(val);

				if (val != null)
					keyList.add(val);
			}
		}

		return keyList.toArray(new String[keyList.size()]);
	}

	/**
	 * Keys a method by name and parameter type names only, not by declaring class. The Method
	 * passed to the cglib callback for an overriding subclass method therefore maps to the same
	 * key as the annotated method. A no-argument method gets 31 + name.hashCode().
	 */
	private int toHashCode(Method method) {
		final int prime = 31;

		int result = 1;
		result = prime * result + method.getName().hashCode();

		for (Class<?> parameterType : method.getParameterTypes()) {
			result = prime * result + parameterType.getCanonicalName().hashCode();
		}

		return result;
	}

	/**
	 * Supplies one argument lazily, evaluated each time the constructor or method is invoked.
	 */
	private interface ParameterGetter {
		Object getParameter() throws Throwable;
	}

	/**
	 * A unit of post-construct or pre-destroy work applied to a created instance, which is null
	 * when no instance was built.
	 */
	private interface ComponentAnnotatedBeanTask {
		void run(Object bean) throws Throwable;
	}

	private class MethodInvokeComponentAnnotatedBeanTask implements ComponentAnnotatedBeanTask {
		private Method method;
		private List<ParameterGetter> parameterGetters;

		public MethodInvokeComponentAnnotatedBeanTask(Method method, List<ParameterGetter> parameterGetters) {
			this.method = method;
			this.parameterGetters = parameterGetters;
		}

		/**
		 * Arguments are fetched anew on each run, so injected beans and properties reflect the
		 * context at that moment. InvocationTargetException is unwrapped so callers see the
		 * method's own exception.
		 */
		public void run(Object bean) throws Throwable {
			if (logger.isTraceEnabled())
				logger.trace(method + " invokes");

			List<Object> parameters = new ArrayList<Object>();
			for (ParameterGetter parameterGetter : parameterGetters) {
				parameters.add(parameterGetter.getParameter());
			}

			try {
				method.invoke(bean, parameters.toArray(new Object[parameters.size()]));
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("[method=");
			builder.append(method);
			builder.append(", parameterGetters=");
			builder.append(parameterGetters);
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * One component's definition: its chosen constructor and argument getters, lifecycle tasks,
	 * interceptor annotations keyed by method key, and the cached singleton in source. Access to
	 * source is synchronized on the definition.
	 */
	private class ComponentAnnotatedBeanLifeCycleContext extends AbstractBeanDefinition implements Disposable {
		private Constructor<?> constructor;
		private List<ParameterGetter> constructorParameterGetters = new ArrayList<ParameterGetter>();

		private List<ComponentAnnotatedBeanTask> postConstructTasks = new ArrayList<ComponentAnnotatedBeanTask>();
		private List<ComponentAnnotatedBeanTask> preDestroyTasks = new ArrayList<ComponentAnnotatedBeanTask>();

		private Object source;

		private Map<Integer, Set<Annotation>> annotations = new ConcurrentHashMap<Integer, Set<Annotation>>();
		private Set<Class<?>> annotationsTypes = new LinkedHashSet<Class<?>>();

		public void addMethodInterceptorAnnotation(int methodHashCode, Annotation annotation, Class<?> klass) {
			Set<Annotation> annotationSet = annotations.get(methodHashCode);
			if (annotationSet == null) {
				annotationSet = new LinkedHashSet<Annotation>();
				annotations.put(methodHashCode, annotationSet);
			}

			annotationSet.add(annotation);
			annotationsTypes.add(klass);

			if (logger.isTraceEnabled())
				logger.trace(annotation + " Method Interceptor Annotation added: " + methodHashCode);

		}

		public ComponentAnnotatedBeanLifeCycleContext(Component component, Class<?> type) {
			String beanName = component.name();
			// A missing name defaults to the lower-camel simple class name, for example
			// OrderService becomes "orderService".
			if (beanName == null || beanName.length() == 0) {
				beanName = type.getSimpleName();
				beanName = Character.toLowerCase(beanName.charAt(0)) + beanName.substring(1);
			}

			setBeanName(beanName);

			// a Provider component is registered under the type it provides
			Class<?>[] interfaces = type.getInterfaces();
			// getInterfaces and getGenericInterfaces list the same interfaces in the same order,
			// so the index picks the matching Provider<T>. A class implementing
			// Provider<Connection> gets Connection as its type.
			for (int index = 0; index < interfaces.length; index++) {
				if (Provider.class.equals(interfaces[index])) {
					type = (Class<?>) ((ParameterizedType) type.getGenericInterfaces()[index]).getActualTypeArguments()[0];
					break;
				}
			}

			setType(type);
			setLazyInit(component.lazyInit());
			setPriority(component.priority());

			if (logger.isTraceEnabled())
				logger.trace("BeanDefinition [name=" + beanName + ", type=" + type + ", lazyInit=" + component.lazyInit() + "]");
		}

		/**
		 * Creates an instance when the bean is not a singleton or none is cached yet. It runs the
		 * post-construct tasks and caches singletons. A Provider instance is not returned itself;
		 * its get() result is, on every call.
		 */
		public Object getSource() {
			Object bean;
			boolean singleton = isSingleton();
			String beanName = getBeanName();

			synchronized (this) {
				bean = source;

				// A prototype never stores its instance, so each call builds, injects and returns
				// a fresh one.
				if (singleton == false || bean == null) {
					try {
						Object[] args;

						// With no usable constructor, bean stays null and the post-construct tasks
						// still run with a null target, which fills static fields and calls
						// lifecycle methods on no instance.
						if (constructor == null) {
							logger.debug(getBeanName() + " bean doesn't define constructor for instantiation");
							args = new Object[] {};
						} else {
							List<Object> parameters = new ArrayList<Object>();
							for (ParameterGetter constructorParameterGetter : constructorParameterGetters) {
								parameters.add(constructorParameterGetter.getParameter());
							}

							args = parameters.toArray(new Object[parameters.size()]);

							// A cglib subclass of the component class, not of a provided type, is
							// generated only when the class has interceptor annotations.
							if (annotations.size() > 0) {
								Class<?> type = constructor.getDeclaringClass();

								Enhancer enhancer = new Enhancer();
								enhancer.setClassLoader(ClassUtils.getClassLoader());
								// Calls the constructor makes on its own methods are not
								// intercepted, so interceptors only see calls on a fully built
								// object.
								enhancer.setInterceptDuringConstruction(false);
								enhancer.setSuperclass(type);
								enhancer.setInterfaces(type.getInterfaces());

								final Map<Integer, AnnotationMethodInterceptorHandler> callbacks = new HashMap<Integer, ComponentAnnotatedBeanContext.AnnotationMethodInterceptorHandler>();
								for (Map.Entry<Integer, Set<Annotation>> entry : annotations.entrySet()) {
									AnnotationMethodInterceptorHandler callback = new AnnotationMethodInterceptorHandler(type, entry.getValue());
									callbacks.put(entry.getKey(), callback);
								}

								// A single dispatching callback: methods without a recorded
								// interceptor annotation go straight to the superclass
								// implementation, and the others go to the handler for their
								// method key.
								enhancer.setCallback(new MethodInterceptor() {
									public Object intercept(Object obj, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
										int methodHashCode = toHashCode(method);
										if (!callbacks.containsKey(methodHashCode)) {
											return methodProxy.invokeSuper(obj, args);
										}

										AnnotationMethodInterceptorHandler callback = callbacks.get(methodHashCode);
										return callback.intercept(obj, method, args, methodProxy);
									}
								});

								bean = enhancer.create(constructor.getParameterTypes(), args);
							} else {
								bean = constructor.newInstance(args);

								if (bean != null) {
									if (logger.isTraceEnabled())
										logger.trace(beanName + " bean has been instantiated: " + bean);
								}
							}
						}
					} catch (Throwable e) {
						if (bean != null) {
							try {
								dispose(bean);
							} catch (Exception ignore) {
							}
						}

						throw new BeanContextException("Instantiation failure for '" + beanName + "' bean", e);
					}

					// A singleton-scoped Provider decides for itself whether its instance is
					// cached, and the definition's singleton flag is overwritten with that choice.
					if (singleton == true && bean instanceof Provider) {
						singleton = ((Provider<?>) bean).isSingleton();
						setSingleton(singleton);
					}

					try {
						for (ComponentAnnotatedBeanTask postConstructTask : postConstructTasks)
							postConstructTask.run(bean);
					} catch (Throwable e) {
						try {
							dispose(bean);
						} catch (Exception ignore) {
						}

						throw new BeanContextException("Post construction failure for '" + beanName + "' bean", e);
					}

					if (singleton) {
						source = bean;
					}
				}
			}

			if (bean instanceof Provider) {
				try {
					return ((Provider<?>) bean).get();
				} catch (Exception e) {
					throw new BeanContextException("Instantiation failure for '" + beanName + "' bean from Provider", e);
				}
			}

			return bean;
		}

		/**
		 * Only the cached singleton is disposed; prototype instances are not tracked. Clearing
		 * source makes the next getSource build a new instance.
		 */
		public void dispose() throws Exception {
			synchronized (this) {
				if (source != null) {
					dispose(source);
				}

				source = null;
			}
		}

		private void dispose(Object bean) throws Exception {
			// Each pre-destroy task runs even if an earlier one fails; failures are logged only.
			for (ComponentAnnotatedBeanTask preDestroyTask : preDestroyTasks) {
				try {
					preDestroyTask.run(bean);
				} catch (Throwable ex) {
					logger.error("Could not destroy " + getBeanName() + " bean completely", ex);
				}
			}
		}
	}

	/**
	 * Runs the interceptors for one annotated method. preInvoke is called in annotation order,
	 * then the real method unless a result was supplied or a fault occurred, then postInvoke in
	 * reverse order with the final result and fault. The fault, if any, is rethrown at the end.
	 */
	private class AnnotationMethodInterceptorHandler implements MethodInterceptor {
		private Class<?> type;
		private Set<Annotation> annotations;

		public AnnotationMethodInterceptorHandler(Class<?> type, Set<Annotation> annotations) {
			this.type = type;
			this.annotations = annotations;
		}

		public Object intercept(Object obj, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
			Map<Annotation, AnnotatedMethodInterceptor<Annotation>> interceptors = new LinkedHashMap<Annotation, AnnotatedMethodInterceptor<Annotation>>();
			Map<Annotation, AnnotatedMethodInvocation<Annotation>> invocations = new LinkedHashMap<Annotation, AnnotatedMethodInvocation<Annotation>>();

			for (Annotation annotation : annotations) {
				String beanName = annotatedMethodHandlers.get(annotation.annotationType());
				// The interceptor bean is looked up on every call, so annotations whose type has
				// no registered or existing interceptor bean are skipped.
				AnnotatedMethodInterceptor<Annotation> annotatedMethodInterceptor = getBean(beanName, AnnotatedMethodInterceptor.class);

				if (annotatedMethodInterceptor != null) {
					interceptors.put(annotation, annotatedMethodInterceptor);

					AnnotatedMethodInvocation<Annotation> invocation = new AnnotatedMethodInvocation<Annotation>(annotation, obj, type, method, args);
					invocations.put(annotation, invocation);
				}
			}

			Class<?> returnType = method.getReturnType();
			Object returnObj = null;
			Throwable fault = null;

			for (Map.Entry<Annotation, AnnotatedMethodInterceptor<Annotation>> entry : interceptors.entrySet()) {
				AnnotatedMethodInvocation<Annotation> invocation = invocations.get(entry.getKey());
				AnnotatedMethodInterceptor<Annotation> interceptor = entry.getValue();

				try {
					interceptor.preInvoke(invocation);
				} catch (Throwable t) {
					if (logger.isTraceEnabled()) {
						logger.trace("Uncaught exception occurs on preInvoke method of " + interceptor, t);
					}

					fault = t;
				}

				// The result is reread from each interceptor's own invocation. The value read
				// after the last preInvoke that ran decides whether the real method is called.
				returnObj = invocation.getReturnObject();

				if (returnObj != null) {
					if (logger.isDebugEnabled()) {
						logger.debug(type + " " + method.getName() + " method returns " + returnObj + " by " + interceptor + " preInvoke method");
					}

					// A substitute result must fit the declared return type, a primitive one in its
					// boxed form, and is refused for a void method; either case becomes the fault
					// and stops the remaining preInvoke calls.
					if (!MethodType.methodType(returnType).wrap().returnType().isAssignableFrom(returnObj.getClass())) {
						fault = new BeanContextException(returnType + " isn't assignable from " + returnObj);
					} else if (void.class.equals(returnType) || Void.class.equals(returnType)) {
						fault = new BeanContextException(method.getName() + " method couldn't have return value");
					}
				}

				if (fault != null)
					break;
			}

			if (returnObj == null && fault == null) {
				try {
					returnObj = methodProxy.invokeSuper(obj, args);
				} catch (Throwable e) {
					if (logger.isTraceEnabled()) {
						logger.trace("Invocation exception occurs on " + method.getName() + " method of " + obj, e);
					}

					fault = e;
				}
			}

			// The stack reverses the preInvoke order, so the first interceptor to run before the
			// call is the last to run after it, like nested wrappers.
			Stack<Map.Entry<Annotation, AnnotatedMethodInterceptor<Annotation>>> entryStack = new Stack<Map.Entry<Annotation, AnnotatedMethodInterceptor<Annotation>>>();
			for (Map.Entry<Annotation, AnnotatedMethodInterceptor<Annotation>> entry : interceptors.entrySet()) {
				entryStack.push(entry);
			}

			while (!entryStack.isEmpty()) {
				Map.Entry<Annotation, AnnotatedMethodInterceptor<Annotation>> entry = entryStack.pop();
				AnnotatedMethodInvocation<Annotation> invocation = invocations.get(entry.getKey());
				invocation.setReturnObject(returnObj);
				invocation.setFault(fault);

				AnnotatedMethodInterceptor<Annotation> interceptor = entry.getValue();

				try {
					interceptor.postInvoke(invocation);
				} catch (Throwable t) {
					// postInvoke failures are logged and do not replace the fault or result seen
					// by the caller.
					logger.error("Uncaught exception occurs on postInvoke method of " + interceptor, t);
				}
			}

			if (fault != null)
				throw fault;

			return returnObj;
		}
	}
}
