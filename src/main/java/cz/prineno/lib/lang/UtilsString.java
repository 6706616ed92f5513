package cz.prineno.lib.lang;

/**
 * Shared functions for usual string operations.
 */
public class UtilsString {

  /**
   * Trim the string if it is not null.
   * 
   * @param input
   *          String or null
   * @return trimmed string or null
   */
  public static String trim(String input) {
    // Null passes through unchanged; otherwise leading and trailing whitespace is removed.
    return (input != null) ? input.trim() : input;
  }
}
