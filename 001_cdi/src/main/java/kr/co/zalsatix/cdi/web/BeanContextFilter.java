/*
 * A servlet filter that hands all its work to a Filter bean found through the 'beanContext'
 * ServletContext attribute, which WebComponentAnnotatedBeanContext publishes. init resolves and
 * initialises the delegate, and doFilter and destroy then forward to it.
 */
package kr.co.zalsatix.cdi.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import kr.co.zalsatix.cdi.BeanContext;

import org.apache.log4j.Logger;

public class BeanContextFilter implements Filter {
  
  private final Logger logger = Logger.getLogger(getClass());
  
  private Filter delegateFilter;
  
  public void init(final FilterConfig config) throws ServletException {
    ServletContext servletContext = config.getServletContext();
    BeanContext beanContext = (BeanContext) servletContext.getAttribute("beanContext");
    if(beanContext == null) {
      String message = "Could not find 'beanContext' attribute from ServletContext. Check the 'web.xml' description file.";
      logger.error(message);
      throw new ServletException(message);
    }
    String filterName = config.getFilterName();
    // The bean name is the filter name with its first letter lowercased, so 'EncodingFilter'
    // becomes 'encodingFilter'. An empty filter name makes charAt(0) throw.
    String filterBeanName = Character.toLowerCase(filterName.charAt(0)) + filterName.substring(1);
    if(logger.isDebugEnabled()) {
      logger.debug("Attempt to find '" + filterBeanName + "' filter...");
    }
    delegateFilter = beanContext.getBean(filterBeanName, Filter.class);
    if(delegateFilter == null) {
      String message = "Could not find '" + filterBeanName + "' bean for " + filterName + " filter";
      logger.error(message);
      throw new ServletException(message);
    }
    // The delegate receives this filter's own FilterConfig, so it sees the same filter name and
    // init-parameters.
    delegateFilter.init(config);
  }

  @Override
  public void destroy() {
    if(delegateFilter != null) {
      delegateFilter.destroy();
    }
  }

  @Override
  public void doFilter(final ServletRequest req, final ServletResponse resp, final FilterChain chain) throws IOException, ServletException {
    // Until init has set a delegate, the request is neither filtered nor passed on to the chain.
    if(delegateFilter != null) {
      delegateFilter.doFilter(req, resp, chain);
    }
  }
  
}
