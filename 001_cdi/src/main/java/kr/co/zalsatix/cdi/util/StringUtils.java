package kr.co.zalsatix.cdi.util;

public class StringUtils {

  /**
   * Returns null for null or blank text, else the trimmed text.
   */
  public static String trim(final String value) {
    if(value == null) {
      return null;
    }
    String trimmed = value.trim();
    return trimmed.length() == 0 ? null : trimmed;
  }
  
}
