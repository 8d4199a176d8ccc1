/*
 * An HttpServlet wrapper that serves requests through an HttpServlet bean taken from the
 * 'beanContext' ServletContext attribute. init finds and initialises the delegate, and service and
 * destroy then forward to it.
 */
package kr.co.zalsatix.cdi.web;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.zalsatix.cdi.BeanContext;
import kr.co.zalsatix.cdi.util.StringUtils;

import org.apache.log4j.Logger;

public class BeanContextHttpServlet extends HttpServlet {
  
  private static final long serialVersionUID = 5680377399550177825L;

  private final Logger logger = Logger.getLogger(getClass());
  
  private HttpServlet delegateServlet;

  @Override
  public void init(final ServletConfig config) throws ServletException {
    // Runs first so the wrapper keeps its config like any GenericServlet, even if the lookup below
    // fails.
    super.init(config);
    ServletContext servletContext = config.getServletContext();
    BeanContext beanContext = (BeanContext) servletContext.getAttribute("beanContext");
    if(beanContext == null) {
      String message = "Could not find 'beanContext' attribute from ServletContext. Check the 'web.xml' description file.";
      logger.error(message);
      throw new ServletException(message);
    }
    // A 'beanName' init-parameter, after trimming, names the bean directly. Only when that yields
    // null is the name derived from the servlet name, so 'UserServlet' becomes 'userServlet'.
    String beanName = StringUtils.trim(config.getInitParameter("beanName"));
    String servletName = config.getServletName();
    if(beanName == null) {
      beanName = Character.toLowerCase(servletName.charAt(0)) + servletName.substring(1);
    }
    if(logger.isDebugEnabled()) {
      logger.debug("Attempt to find '" + beanName + "' servlet...");
    }
    delegateServlet = beanContext.getBean(beanName, HttpServlet.class);
    if(delegateServlet == null) {
      String message = "Could not find '" + beanName + "' bean for " + servletName + " servlet";
      logger.error(message);
      throw new ServletException(message);
    }
    // The delegate gets the wrapper's ServletConfig, so its servlet name and init-parameters are
    // the wrapper's.
    delegateServlet.init(config);
  }
  
  @Override
  protected void service(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
    // Before a delegate is set, this method writes no response for the request.
    if(delegateServlet != null) {
      delegateServlet.service(req, resp);
    }
  }
  
  @Override
  public void destroy() {
    if(delegateServlet != null) {
      delegateServlet.destroy();
    }
  }
  
}
