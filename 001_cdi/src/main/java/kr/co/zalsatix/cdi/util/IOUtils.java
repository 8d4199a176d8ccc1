package kr.co.zalsatix.cdi.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

  /**
   * Closes quietly; a null stream is ignored.
   */
  public static void close(final InputStream inputStream) {
    if(inputStream != null) {
      try {
        inputStream.close();
      } catch(IOException ignore) {
      }
    }
  }
  
}
