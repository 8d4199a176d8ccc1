/*
 * Deploys the example war named by the 'war' system property into an embedded Jetty before each
 * test and stops it after. Tests send real HTTP requests through the filter and servlet beans.
 * They start holders by hand to see init fail for names with no bean. They read the 'beanContext'
 * servlet context attribute to check scanning, destruction on webapp stop and the ServletContext
 * constructor.
 */
package kr.co.zalsatix.cdi.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.Filter;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import kr.co.zalsatix.cdi.BeanContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the packaged example war in Jetty.
 */
class WebApplicationIT {

  private Server server;
  private WebAppContext webapp;

  @BeforeEach
  void start() throws Exception {
    // Port 0 lets the system pick a free loopback port; getURI later gives the bound address.
    server = new Server(new InetSocketAddress("127.0.0.1", 0));
    webapp = new WebAppContext();
    webapp.setContextPath("/");
    webapp.setWar(System.getProperty("war"));
    // The test shares the library's classes with the webapp, so it can cast the 'beanContext'
    // attribute; the components are still found through WEB-INF/classes and WEB-INF/lib.
    webapp.setParentLoaderPriority(true);
    server.setHandler(webapp);
    server.start();
  }

  @AfterEach
  void stop() throws Exception {
    server.stop();
  }

  @Test
  void requestPassesTheFilterBeanAndTheServletBeanNamedByInitParam() throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(server.getURI().resolve("/greeting?name=world").toURL().toString())
        .openConnection();
    assertEquals(200, connection.getResponseCode());
    // The stamp equals the filter's configured name, and the body shows the greeting property.
    assertEquals("stampFilter", connection.getHeaderField("X-Stamp"));
    assertEquals("Hello, world", read(connection.getInputStream()));
  }

  @Test
  void missingBeansFailInit() throws Exception {
    // A servlet named missingServlet has no bean of that name, so init fails and the message names
    // both.
    ServletHolder servlet = new ServletHolder("missingServlet", BeanContextHttpServlet.class);
    servlet.setInitOrder(1);
    servlet.setServletHandler(webapp.getServletHandler());
    servlet.start();
    ServletException e = assertThrows(ServletException.class, servlet::initialize);
    assertEquals("Could not find 'missingServlet' bean for missingServlet servlet", e.getMessage());

    // The same holds for a filter whose name matches no bean.
    FilterHolder filter = new FilterHolder(BeanContextFilter.class);
    filter.setName("MissingFilter");
    filter.setServletHandler(webapp.getServletHandler());
    filter.start();
    assertThrows(ServletException.class, filter::initialize);
  }

  @Test
  void contextAttributeFindsComponentsOfClassesAndLibJars() {
    BeanContext beanContext = (BeanContext) webapp.getServletContext().getAttribute("beanContext");
    assertNotNull(beanContext.getBean("greetingServlet"));
    assertNotNull(beanContext.getBean("bComponent"));
  }

  @Test
  void stoppingTheWebappDestroysTheBeans() throws Exception {
    BeanContext beanContext = (BeanContext) webapp.getServletContext().getAttribute("beanContext");
    assertNotNull(beanContext.getBean("greetingServlet"));
    // Stopping the webapp destroys the beans, so the context kept from before now finds nothing.
    webapp.stop();
    assertNull(beanContext.getBean("greetingServlet"));
  }

  @Test
  void servletContextConstructorNeedsBasePackage() {
    final ServletContext servletContext = webapp.getServletContext();
    // Without a basePackage init parameter this constructor throws IllegalStateException.
    assertThrows(IllegalStateException.class, () -> new WebComponentAnnotatedBeanContext(servletContext));

    webapp.setInitParameter("basePackage", "kr.co.zalsatix.cdi.example");
    // Scanning only the example package leaves out bComponent, and the new context replaces the
    // 'beanContext' attribute.
    WebComponentAnnotatedBeanContext beanContext = new WebComponentAnnotatedBeanContext(servletContext);
    assertNotNull(beanContext.getBean("stampFilter", Filter.class));
    assertNull(beanContext.getBean("bComponent"));
    assertSame(beanContext, servletContext.getAttribute("beanContext"));
  }

  /**
   * Copies the stream until read returns -1, then closes it and decodes the bytes as UTF-8.
   */
  private static String read(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    for (int n; (n = in.read(buffer)) != -1;) {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toString("UTF-8");
  }
}
