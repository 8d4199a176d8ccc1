/*
 * Filter built as a bean that stamps each response with the name it was given at init, then passes
 * the request down the chain.
 */
package kr.co.zalsatix.cdi.example;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import kr.co.zalsatix.cdi.annotation.Component;

/**
 * Marks every response it passes with an 'X-Stamp' header.
 */
@Component
public class StampFilter implements Filter {

  private String filterName;

  @Override
  public void init(final FilterConfig config) throws ServletException {
    // Stored for doFilter; the web tests expect this name to be stampFilter.
    filterName = config.getFilterName();
  }

  @Override
  public void doFilter(final ServletRequest req, final ServletResponse resp, final FilterChain chain) throws IOException, ServletException {
    ((HttpServletResponse) resp).setHeader("X-Stamp", filterName);
    // The header is set before the chain runs, while the response is not yet committed.
    chain.doFilter(req, resp);
  }

  @Override
  public void destroy() {
  }
  
}
