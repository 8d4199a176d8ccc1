/*
 * Servlet built as a bean so its greeting field can be filled from properties; each GET writes
 * plain UTF-8 text joining greeting and the name parameter.
 */
package kr.co.zalsatix.cdi.example;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.zalsatix.cdi.annotation.Component;
import kr.co.zalsatix.cdi.annotation.Property;

/**
 * Answers with the 'greeting' property and the 'name' request parameter.
 */
@Component
public class GreetingServlet extends HttpServlet {
  
  private static final long serialVersionUID = 1L;

  @Property("greeting")
  private String greeting;

  @Override
  protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
    resp.setContentType("text/plain;charset=UTF-8");
    // A missing name parameter is null and prints as "null".
    resp.getWriter().print(greeting + ", " + req.getParameter("name"));
  }
  
}
