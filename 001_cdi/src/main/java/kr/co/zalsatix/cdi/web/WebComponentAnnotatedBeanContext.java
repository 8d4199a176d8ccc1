/*
 * A web bean context that builds a ComponentAnnotatedBeanContext with a ServletContextClassFinder,
 * so classes are discovered through the web application's resources. It then publishes itself as
 * the 'beanContext' ServletContext attribute. Bean lookups, property reads, key listing,
 * configuration selection and destroy all forward unchanged to the inner context. One constructor
 * parses init-parameters itself; the other, used by WebBeanContextListener, takes collections that
 * are already parsed.
 */
package kr.co.zalsatix.cdi.web;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

import kr.co.zalsatix.cdi.AbstractBeanContext;
import kr.co.zalsatix.cdi.ClassFinder;
import kr.co.zalsatix.cdi.ConfigurableBeanContext;
import kr.co.zalsatix.cdi.Configure;
import kr.co.zalsatix.cdi.annotation.support.ComponentAnnotatedBeanContext;
import kr.co.zalsatix.cdi.util.StringUtils;

public class WebComponentAnnotatedBeanContext extends AbstractBeanContext implements ConfigurableBeanContext {
  
  /**
   * Set in both constructors before the attribute is published, and every forwarding method relies
   * on it.
   */
  private ComponentAnnotatedBeanContext componentAnnotatedBeanContext;
  
  public WebComponentAnnotatedBeanContext(final ServletContext servletContext) {
    // Reads the singular 'basePackage' parameter and passes it on as one string, unlike the
    // listener's 'basePackages' list.
    String basePackage = StringUtils.trim(servletContext.getInitParameter("basePackage"));
    if(basePackage == null) {
      throw new IllegalStateException("'basePackage' init-parameter must be defined");
    }
    String properties = StringUtils.trim(servletContext.getInitParameter("properties"));
    Set<String> propertiesSet = new LinkedHashSet<String>();
    if(properties != null) {
      // Only commas, tabs and line breaks separate names here, not semicolons. Tokens are kept
      // untrimmed, so 'a.properties, b.properties' yields ' b.properties' with its leading space.
      StringTokenizer tokenizer = new StringTokenizer(properties, ",\t\n\r");
      // The token count is taken once up front, and the loop then reads exactly that many tokens.
      int len = tokenizer.countTokens();
      for(int i = 0; i < len; i++) {
        propertiesSet.add(tokenizer.nextToken());
      }
    }
    ClassFinder classFinder = new ServletContextClassFinder(servletContext);
    componentAnnotatedBeanContext = new ComponentAnnotatedBeanContext(basePackage, classFinder, propertiesSet);
    // Published last, so the attribute appears only once the inner context has been built. A
    // constructor that fails leaves it unset.
    servletContext.setAttribute("beanContext", this);
  }
  
  public WebComponentAnnotatedBeanContext(final ServletContext servletContext, final Collection<String> basePackages, final Collection<String> propertiesSet) {
    ClassFinder classFinder = new ServletContextClassFinder(servletContext);
    componentAnnotatedBeanContext = new ComponentAnnotatedBeanContext(basePackages, classFinder, propertiesSet);
    servletContext.setAttribute("beanContext", this);
  }

  @Override
  public Object getBean(final String name) {
    return componentAnnotatedBeanContext.getBean(name);
  }

  @Override
  public <T> T getBean(final String name, final Class<T> type) {
    return componentAnnotatedBeanContext.getBean(name, type);
  }

  @Override
  public <T> List<T> getBeans(final Class<T> type) {
    return componentAnnotatedBeanContext.getBeans(type);
  }
  
  @Override
  public void destroy() {
    if(componentAnnotatedBeanContext != null) {
      componentAnnotatedBeanContext.destroy();
    }
  }

  @Override
  public boolean hasProperty(final String key) {
    // The property accessors forward the key and the default unchanged. Behaviour for missing keys
    // and conversions is decided by the inner context.
    return componentAnnotatedBeanContext.hasProperty(key);
  }

  @Override
  public String getString(final String key) {
    return componentAnnotatedBeanContext.getString(key);
  }

  @Override
  public String getString(final String key, final String defaultValue) {
    return componentAnnotatedBeanContext.getString(key, defaultValue);
  }

  @Override
  public int getInteger(final String key) {
    return componentAnnotatedBeanContext.getInteger(key);
  }

  @Override
  public int getInteger(final String key, final int defaultValue) {
    return componentAnnotatedBeanContext.getInteger(key, defaultValue);
  }

  @Override
  public long getLong(final String key) {
    return componentAnnotatedBeanContext.getLong(key);
  }

  @Override
  public long getLong(final String key, final long defaultValue) {
    return componentAnnotatedBeanContext.getLong(key, defaultValue);
  }

  @Override
  public boolean getBoolean(final String key) {
    return componentAnnotatedBeanContext.getBoolean(key);
  }

  @Override
  public boolean getBoolean(final String key, final boolean defaultValue) {
    return componentAnnotatedBeanContext.getBoolean(key, defaultValue);
  }

  @Override
  public float getFloat(final String key) {
    return componentAnnotatedBeanContext.getFloat(key);
  }

  @Override
  public float getFloat(final String key, final float defaultValue) {
    return componentAnnotatedBeanContext.getFloat(key, defaultValue);
  }

  @Override
  public double getDouble(final String key) {
    return componentAnnotatedBeanContext.getDouble(key);
  }

  @Override
  public double getDouble(final String key, final double defaultValue) {
    return componentAnnotatedBeanContext.getDouble(key, defaultValue);
  }

  @Override
  public Set<String> keySet() {
    return componentAnnotatedBeanContext.keySet();
  }
  
  @Override
  public Configure getConfigure(final String regex) {
    // The regex goes to the inner context, which decides what it matches.
    return componentAnnotatedBeanContext.getConfigure(regex);
  }
  
}
