/*
 * Lists class resources under a base package in a web application by walking ServletContext
 * resource paths. Entries under /WEB-INF/classes/<package path> and the top-level entries of
 * /WEB-INF/lib seed a stack. Jars are read entry by entry and .class files are converted through
 * helpers inherited from AbstractClassFinder, while other entries are expanded into their own
 * listings and pushed back onto the stack.
 */
package kr.co.zalsatix.cdi.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;
import java.util.jar.JarInputStream;

import javax.servlet.ServletContext;

import kr.co.zalsatix.cdi.AbstractClassFinder;
import kr.co.zalsatix.cdi.util.IOUtils;

import org.apache.log4j.Logger;

public class ServletContextClassFinder extends AbstractClassFinder {
  
  private final Logger logger = Logger.getLogger(getClass());
  
  private ServletContext servletContext;
  
  public ServletContextClassFinder(final ServletContext servletContext) {
    this.servletContext = servletContext;
  }

  @Override
  protected Collection<String> getResources(final String basePackage) {
    // A dotted package becomes a slash path with a trailing slash, so 'kr.co.zalsatix' becomes
    // 'kr/co/zalsatix/'. This matches the directory form used in the lookups below.
    String basePath = basePackage.replace('.', '/');
    if(!basePath.endsWith("/")) {
      basePath = basePath + "/";
    }
    /* For resource id duplicate check */
    Set<String> resources = new LinkedHashSet<String>();
    Stack<String> paths = new Stack<String>();
    Set<String> subset = servletContext.getResourcePaths("/WEB-INF/classes/" + basePath);
    if(subset != null) {
      paths.addAll(subset);
    }
    subset = servletContext.getResourcePaths("/WEB-INF/lib");
    if(subset != null) {
      paths.addAll(subset);
    }
    // The walk is depth-first. The lib entries were pushed last, so they are popped before the
    // class directory entries, and jar results tend to come first in the ordered set.
    while(!paths.isEmpty()) {
      String path = paths.pop();
      URL url;
      try {
        url = servletContext.getResource(path);
      } catch(MalformedURLException ignore) {
        continue;
      }
      // The URL's file part is changed to forward slashes so the suffix and path checks below also
      // work with Windows separators.
      File file = new File(url.getFile());
      String filePath = file.getAbsolutePath();
      filePath = filePath.replace('\\', '/');
      if(filePath.endsWith(".jar")) {
        InputStream inputStream = null;
        JarInputStream jarInputStream = null;
        try {
          inputStream = url.openStream();
          jarInputStream = new JarInputStream(inputStream);
          Collection<String> resourcesFromJar = getResources(jarInputStream, basePackage);
          if(!resourcesFromJar.isEmpty()) {
            if(logger.isTraceEnabled()) {
              logger.trace(resourcesFromJar.size() + " resource(s) found from " + file.getName() + " about '" + basePackage + "' base package");
            }
            resources.addAll(resourcesFromJar);
          }
        } catch(IOException e) {
          logger.error("Malicious jar file: " + file, e);
        } finally {
          if(jarInputStream != null) {
            try {
              jarInputStream.close();
            } catch(IOException ignore) {
            }
          }
          // Also closes the URL stream for a jar stream that could not be made around it.
          IOUtils.close(inputStream);
        }
      } else if(filePath.endsWith(".class")) {
        String resource = getResource(file, basePackage);
        if(resource != null) {
          resources.add(resource);
        }
      } else {
        // Any other entry is treated as a directory. Its context-relative path is recovered by
        // finding '/WEB-INF/classes/<package path>' in the absolute path. Entries outside that
        // tree, such as subfolders of /WEB-INF/lib, are not expanded.
        int idx = filePath.indexOf("/WEB-INF/classes/" + basePath);
        if(idx != -1) {
          String subPath = filePath.substring(idx, filePath.length());
          subset = servletContext.getResourcePaths(subPath);
          if(subset != null) {
            paths.addAll(subset);
          }
        }
      }
    }
    return resources;
  }
  
}
