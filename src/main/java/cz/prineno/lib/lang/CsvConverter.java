package cz.prineno.lib.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Library for transforming standard Java objects to their CSV representation and back.
 */
public class CsvConverter {

  /**
   * Convert a CSV string to a value of the specified type.
   * 
   * @param <T>
   *          type of the resulting value
   * @param dataType
   *          type of the resulting value
   * @param input
   *          CSV string representation of the value
   * @return converted value or {@code null} for an empty input
   */
  @SuppressWarnings("unchecked")
  public static <T> T fromCsv(Class<T> dataType, String input) {
    // input must be non-null; null throws NullPointerException and is not wrapped. Empty input
    // gives null for every supported type, including int.class.
    Object result = input;
    try {
      if (dataType == String.class) {
        if (input.isEmpty()) {
          result = null;
        }
      } else if ((dataType == Double.class) || (dataType == double.class)) {
        if (input.isEmpty()) {
          result = null;
        } else {
          result = Double.valueOf(input);
        }
      } else if ((dataType == Integer.class) || (dataType == int.class)) {
        if (input.isEmpty()) {
          result = null;
        } else {
          result = Integer.valueOf(input);
        }
      } else if (dataType == Date.class) {
        if (input.isEmpty()) {
          result = null;
        } else {
          SimpleDateFormat format;
          // A length of 7 selects the month-only form, e.g. "03/2014" parses to 1 March 2014. Any
          // other length must be yyyy-MM-dd.
          if (input.length() == 7) {
            format = new SimpleDateFormat("MM/yyyy");
          } else {
            format = new SimpleDateFormat("yyyy-MM-dd");
          }
          result = format.parse(input);
        }
      } else {
        throw new IllegalArgumentException("Data-type " + dataType.getName() + " is not supported for CSV import");
      }
      return (T) result;
    } catch (ParseException e) {
      // Parse and number errors are rethrown as IllegalArgumentException with the cause kept.
      throw new IllegalArgumentException("Cannot convert value to " + dataType.getName(), e);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Cannot convert value to " + dataType.getName(), e);
    }
  }

  /**
   * Export a value into a string CSV representation.
   * 
   * @return a CSV string representation of the value
   */
  public static String toCsv(Object value) {
    String result;
    if (value == null) {
      result = "";
    } else if (value instanceof String) {
      // Strings are returned as they are, with no quoting added.
      result = (String) value;
    } else if ((value instanceof Double) || (value instanceof Integer)) {
      result = value.toString();

    } else if (value instanceof Date) {
      // Dates are always written as yyyy-MM-dd, so a month-only input comes back as its first day,
      // e.g. "2014-03-01". A new SimpleDateFormat per call keeps the format from being shared,
      // because it is not thread-safe.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      result = format.format((Date) value);
    } else {
      throw new IllegalArgumentException("Data-type " + value.getClass().getName() + " is not supported for CSV export");
    }
    return result;
  }
}
