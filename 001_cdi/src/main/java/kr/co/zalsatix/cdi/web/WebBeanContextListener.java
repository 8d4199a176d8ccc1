/*
 * Builds the web bean context when the application starts and destroys it when the application
 * stops. Base packages and property names come from context init-parameters split on commas,
 * semicolons, tabs or line breaks. Duplicates are dropped and the given order is kept.
 */
package kr.co.zalsatix.cdi.web;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import kr.co.zalsatix.cdi.util.StringUtils;

/**
 * Web Application 환경을 위한 BeanContext 를 초기화 및 각 Component 들를 Injection 한다.
 * 'basePackages' 및 'properties' init-param 으로 BasePackage 와 Properties 를 지정한다.
 */
public class WebBeanContextListener implements ServletContextListener {
  
  /**
   * Used when the 'basePackages' init-parameter is absent or trims to null.
   */
  private static final String DEFAULT_BASE_PACKAGE = "kr.co.zalsatix";
  
  private WebComponentAnnotatedBeanContext beanContext;
  
  @Override
  public void contextInitialized(final ServletContextEvent servletContextEvent) {
    ServletContext servletContext = servletContextEvent.getServletContext();
    /* Resolve basePackage init-param value. */
    String basePackage = StringUtils.trim(servletContext.getInitParameter("basePackages"));
    if(basePackage == null) {
      basePackage = DEFAULT_BASE_PACKAGE;
    }
    
    // For example, 'a.b;c.d,a.b' yields [a.b, c.d]: the LinkedHashSet drops the repeated 'a.b',
    // and tokens whose trim is null are skipped.
    StringTokenizer tokenizer = new StringTokenizer(basePackage, ",;\t\r\n");
    Set<String> basePackageList = new LinkedHashSet<String>();
    while(tokenizer.hasMoreTokens()) {
      String token = StringUtils.trim(tokenizer.nextToken());
      if(token != null) {
        basePackageList.add(token);
      }
    }

    /* Resolve properties init-param value. */
    String properties = StringUtils.trim(servletContext.getInitParameter("properties"));
    System.out.println("properties = " + properties);
    Set<String> propertiesList = new LinkedHashSet<String>();
    // With no 'properties' parameter the set stays empty rather than null.
    if(properties != null) {
      tokenizer = new StringTokenizer(properties, ",;\t\r\n");
      while(tokenizer.hasMoreTokens()) {
        String token = StringUtils.trim(tokenizer.nextToken());
        if(token != null) {
          propertiesList.add(token);
        }
      }
    }
    /* Instantiate web specific beanContext. */
    UUID.randomUUID();
    // Constructing the context also stores it as the 'beanContext' ServletContext attribute, which
    // BeanContextFilter and BeanContextHttpServlet read in their init.
    beanContext = new WebComponentAnnotatedBeanContext(servletContext, basePackageList, propertiesList);
  }
  
  @Override
  public void contextDestroyed(final ServletContextEvent servletContextEvent) {
    // Guards the case where contextInitialized did not finish.
    if(beanContext != null) {
      beanContext.destroy();
    }
  }
  
}
