/*
 * Exercises the file-system bean context against the sample components in target/test-classes:
 * folder and jar scanning, lookups, field, constructor and method injection, properties, scopes,
 * providers, interception, eager build order, reload, destroy and error messages. A new context is
 * built before each test. Events.LOG is static and shared, so the checks rely on it being cleared
 * around construction.
 */
package kr.co.zalsatix.cdi.annotation.support;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import kr.co.zalsatix.cdi.BeanContextException;
import kr.co.zalsatix.cdi.Configure;
import kr.co.zalsatix.cdi.PropertiesConfigure;
import kr.co.zalsatix.cdi.annotation.AnnotatedMethodInterceptor;
import kr.co.zalsatix.cdi.sample.*;
import kr.co.zalsatix.cdi.util.BeanContextUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemAnnotatedBeanContextTest {

	private static final String SAMPLE = "kr.co.zalsatix.cdi.sample";
	private static final File SAMPLE_CLASSES = new File("target/test-classes");

	@TempDir
	File tempDir;

	private FileSystemAnnotatedBeanContext context;
	private List<String> builtAtLoad;

	@BeforeEach
	void build() {
		// Clearing before and after construction leaves builtAtLoad holding only the eager beans'
		// log lines and gives each test an empty log.
		Events.LOG.clear();
		context = new FileSystemAnnotatedBeanContext(SAMPLE, SAMPLE_CLASSES, Arrays.asList("sample.properties"));
		builtAtLoad = new ArrayList<String>(Events.LOG);
		Events.LOG.clear();
	}

	@Test
	void scansFolderForComponentsAndSkipsWhatCannotBeBuilt() {
		assertNotNull(context.getBean("engine", Engine.class));
		assertTrue(context.getBean("traceInterceptor") instanceof AnnotatedMethodInterceptor);
		// Wheel is an interface, AbstractPart is abstract and HiddenPart is package-private, so
		// the scan registers none of them.
		assertNull(context.getBean("wheel"));
		assertNull(context.getBean("abstractPart"));
		assertNull(context.getBean("hiddenPart"));
	}

	@Test
	void scansJar() throws Exception {
		File jar = new File(tempDir, "sample.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// Each file of the package folder, nested class files too, goes under its package path, so
		// the jar mirrors the folder layout.
		File folder = new File(SAMPLE_CLASSES, SAMPLE.replace('.', '/'));
		for (File file : folder.listFiles()) {
			out.putNextEntry(new JarEntry(SAMPLE.replace('.', '/') + "/" + file.getName()));
			out.write(Files.readAllBytes(file.toPath()));
		}
		out.close();

		FileSystemAnnotatedBeanContext jarContext = new FileSystemAnnotatedBeanContext(SAMPLE, jar);
		assertNotNull(jarContext.getBean("engine", Engine.class));
		assertNotNull(jarContext.getBean("traceInterceptor"));
	}

	@Test
	void looksUpByNameTypeAndAddedBeans() {
		// A type that does not match the bean throws, while an unknown name gives null; FrontWheel
		// and RearWheel both count for Wheel.
		assertThrows(BeanContextException.class, () -> context.getBean("engine", Car.class));
		assertNull(context.getBean("nothing", Engine.class));
		assertEquals(2, context.getBeans(Wheel.class).size());

		context.addBean("extra", "value");
		assertEquals("value", context.getBean("extra"));
		assertNotNull(context.removeBean("extra"));
		assertNull(context.getBean("extra"));
	}

	@Test
	void injectsBeansAndProperties() {
		Car car = context.getBean("car", Car.class);
		Engine engine = context.getBean("engine", Engine.class);
		// engine matches by field name, and motor, having no bean of that name, matches by type;
		// both hold the one singleton.
		assertSame(engine, car.engine);
		assertSame(engine, car.motor);
		assertEquals("beetle", car.name);
		// speed skips the absent car.missing and takes car.speed, 120; fallback finds no key and
		// uses defaultValue 7.
		assertEquals(120, car.speed);
		assertEquals(7L, car.fallback);
		assertEquals(Arrays.asList("start beetle true"), Events.LOG);

		Garage garage = context.getBean("garage", Garage.class);
		assertSame(car, garage.car);
		assertEquals(3, garage.size);

		// Two Wheel beans and no bean named wheel make Bike's injection ambiguous; the message may
		// sit anywhere in the cause chain.
		BeanContextException e = assertThrows(BeanContextException.class, () -> context.getBean("bike"));
		assertTrue(causes(e).contains("ambiguous bean injection for " + Wheel.class.getCanonicalName()));

		Settings settings = context.getBean("settings", Settings.class);
		// With several keys the first one present wins, so the order in values decides between
		// car.name and garage.size.
		assertEquals("beetle", settings.nameFirst);
		assertEquals("3", settings.sizeFirst);
		// Label's String constructor is picked for the text "beetle" even though the int
		// constructor is declared first.
		assertEquals("beetle", settings.label.text);
		assertEquals(4, settings.doors);
		assertEquals(3, settings.size);
		assertEquals(5, settings.seats);
	}

	@Test
	void readsPropertiesFileAndSystemProperties() {
		// The property is set after construction, so only the reload makes it visible.
		System.setProperty("sample.system.only", "yes");
		context.reload();

		assertEquals("yes", context.getString("sample.system.only"));
		assertEquals("beetle", context.getString("car.name", "none"));
		assertEquals("none", context.getString("car.missing", "none"));
		assertEquals(120, context.getInteger("car.speed"));
		assertEquals(0, context.getInteger("car.missing"));
		assertEquals(5, context.getInteger("car.missing", 5));
		assertEquals(12345678901L, context.getLong("big"));
		assertTrue(context.getBoolean("flag"));
		assertFalse(context.getBoolean("car.name", true));
		assertTrue(context.getBoolean("car.missing", true));
		assertEquals(0.5f, context.getFloat("ratio"));
		assertEquals(0.5d, context.getDouble("ratio"));
		assertEquals(Engine.class, context.getClass("sample.class"));
		assertThrows(NumberFormatException.class, () -> context.getInteger("bad.int"));
		assertTrue(context.hasProperty("garage.size"));
		assertFalse(context.hasProperty("car.missing"));
		assertTrue(context.keySet().contains("ratio"));

		// The argument is a regular expression over keys; the sample file has exactly two keys
		// that match it.
		Configure carConfigure = context.getConfigure("car\\..*");
		assertEquals(2, carConfigure.keySet().size());
		assertEquals(120, carConfigure.getInteger("car.speed"));

		Properties first = new Properties();
		first.setProperty("k", "first");
		Properties second = new Properties();
		second.setProperty("k", "second");
		PropertiesConfigure configure = new PropertiesConfigure();
		configure.addProperties(Arrays.asList(first, second));
		// When added property sets share a key, the first set's value wins.
		assertEquals("first", configure.getConfigure("k").getString("k"));
	}

	@Test
	void lookupDuringReloadStillFindsProperties() {
		final List<FileSystemAnnotatedBeanContext> reloading = new ArrayList<FileSystemAnnotatedBeanContext>();
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// Any resource request through this loader triggers a garage lookup on each listed
		// context, so a reload that reads resources through it meets lookups of a bean needing
		// properties midway.
		thread.setContextClassLoader(new ClassLoader(original) {
			public URL getResource(String name) {
				for (FileSystemAnnotatedBeanContext reloaded : reloading) {
					reloaded.getBean("garage");
				}
				return super.getResource(name);
			}
		});
		try {
			FileSystemAnnotatedBeanContext own = new FileSystemAnnotatedBeanContext(SAMPLE, SAMPLE_CLASSES, Arrays.asList("sample.properties"));
			reloading.add(own);
			own.reload("car");
			reloading.clear();
			assertEquals(3, own.getBean("garage", Garage.class).size);
		} finally {
			thread.setContextClassLoader(original);
		}
	}

	@Test
	void scopesAndProviders() {
		assertNotSame(context.getBean("ticket"), context.getBean("ticket"));
		assertSame(context.getBean("engine"), context.getBean("engine"));

		// Each lookup through the provider calls get again, so its counter reads 1 and then 2;
		// 'pre get' shows get passed through TraceInterceptor.
		assertEquals(1, context.getBean("tokenProvider", AtomicInteger.class).get());
		assertEquals(2, context.getBeans(AtomicInteger.class).get(0).get());
		assertTrue(Events.LOG.contains("pre get"));
	}

	@Test
	void interceptsAnnotatedMethods() {
		Service service = context.getBean("service", Service.class);

		assertEquals("hi kim", service.greet("kim"));
		// cached is answered by the interceptor's replacement, so its own body never logs; fail's
		// exception reaches the caller after postInvoke records it as the fault.
		assertEquals("from interceptor", service.cached());
		IllegalStateException e = assertThrows(IllegalStateException.class, service::fail);
		assertEquals(Arrays.asList("pre greet", "greet", "post hi kim null", "pre cached", "post from interceptor null",
				"pre fail", "post null " + e), Events.LOG);
		assertEquals(7, service.count());
	}

	@Test
	void buildsEagerBeansByPriorityAndDestroysAndReloads() {
		// Only the two eager beans were built at load, the higher priority first.
		assertEquals(Arrays.asList("earlyHigh", "earlyLow"), builtAtLoad);

		Car car = context.getBean("car", Car.class);
		context.reload("car");
		Car reloaded = context.getBean("car", Car.class);
		assertNotSame(car, reloaded);
		// Reload runs car's PreDestroy with car.speed 120, then builds and starts a new car.
		assertEquals(Arrays.asList("start beetle true", "stop 120", "start beetle true"), Events.LOG);

		// 'c.r' removes car, through its PreDestroy, yet leaves engine.
		context.destroy("c.r");
		assertEquals("stop 120", Events.LOG.get(3));
		assertNull(context.getBean("car"));
		assertNotNull(context.getBean("engine"));
	}

	@Test
	void circularInjectionNamesTheChain() {
		BeanContextException e = assertThrows(BeanContextException.class, () -> context.getBean("chicken"));
		assertTrue(causes(e).contains("Circular reference is found. chicken bean [" + Chicken.class.getCanonicalName()
				+ "] --> egg bean [" + Egg.class.getCanonicalName() + "] --> chicken bean"), causes(e));
	}

	@Test
	void handsOutContext() {
		assertSame(context, context.getBean("aware", Aware.class).beanContext);
		assertSame(context, BeanContextUtils.getBeanContext());
		assertEquals("beetle", BeanContextUtils.getString("car.name"));
	}

	/**
	 * Joins the message of every throwable in the chain, one per line, so a substring check also
	 * finds wrapped causes.
	 */
	private static String causes(Throwable t) {
		StringBuilder sb = new StringBuilder();
		for (; t != null; t = t.getCause()) {
			sb.append(t.getMessage()).append('\n');
		}
		return sb.toString();
	}
}
