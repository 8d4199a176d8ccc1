/*
 * Runs a manual check of the file-system bean context: it builds the context, fetches the bean
 * named "testComponent", prints its name, calls doTest, then destroys the context. Exceptions are
 * printed, not rethrown.
 */
package kr.co.zalsatix.cdi.test;

import java.io.File;

import kr.co.zalsatix.cdi.annotation.support.FileSystemAnnotatedBeanContext;
import kr.co.zalsatix.cdi.test.component.TestComponent;

public class FileSystemAnnotatedBeanTest {
	public void test() {
		try {
			// Builds a context for the "kr.co.zalsatix.cdi.test" package with the directory named
			// by the "cdi.classes.dir" system property.
			FileSystemAnnotatedBeanContext fsContext = new FileSystemAnnotatedBeanContext("kr.co.zalsatix.cdi.test",
					new File(System.getProperty("cdi.classes.dir", "C:/workspace/esb_dev/zalsatix_cdi/bin")));
			TestComponent tc = fsContext.getBean("testComponent", TestComponent.class);
			System.out.println(" name=  " + tc.getName());
			System.out.println(" doTest=  ");
			tc.doTest();
			// This line is reached only when every earlier step succeeds, so an exception skips
			// destruction.
			fsContext.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] argv) {
		FileSystemAnnotatedBeanTest ft = new FileSystemAnnotatedBeanTest();
		ft.test();
	}
}
