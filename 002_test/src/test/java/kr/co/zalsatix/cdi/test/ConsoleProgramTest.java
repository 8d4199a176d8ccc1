/*
 * Runs the console example's main with stdout captured and checks that its expected lines appear,
 * in order.
 */
package kr.co.zalsatix.cdi.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConsoleProgramTest {

	@Test
	void mainBuildsInjectsInterceptsAndDestroys() throws Exception {
		// Both are read by the program: the compiled class folder to scan, and the value it prints
		// as propa.
		System.setProperty("cdi.classes.dir", "target/classes");
		System.setProperty("prop.a", "world");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			FileSystemAnnotatedBeanTest.main(new String[0]);
		} finally {
			System.setOut(console);
		}

		List<String> expected = Arrays.asList("TestComponent created..!!", "AComponent created..!!", "BComponent created..!!",
				"prepare....", " name=  hello", "preInvoke ...!!", "doTest", "propa = world", "postInvoke ...!!", "destory....");
		List<String> printed = new ArrayList<String>(Arrays.asList(out.toString("UTF-8").split("\\r?\\n")));
		// retainAll drops any other output but keeps order, so the check covers the sequence
		// without depending on extra lines.
		printed.retainAll(expected);
		assertEquals(expected, printed);
	}
}
