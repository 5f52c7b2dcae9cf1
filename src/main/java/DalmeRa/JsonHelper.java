/*
 * Formats values for JSON text: a date string becomes a \/Date(ms)\/ literal, a boolean string
 * becomes true or false, and escapeJson backslash-escapes quotes, control characters, slashes and
 * backslashes one character at a time.
 */
package DalmeRa;

class JsonHelper {

  public static final String JSON_VERSION_1 = "1.0";
  public static final String JSON_VERSION_2 = "2.0";
  public static final String JSON_VERSION_3 = "3.0";
  public static String contentType;
  static {
    JsonHelper.contentType = "application/json";
  }

  // .NET ticks (100 ns units) at 1970-01-01
  private static final long EPOCH_TICKS = 621355968000000000L;

  public static String toJsonDate(String date) {
    long millis = 0;

    try {
      // Subtracting the epoch ticks and dividing by 10000 ticks per millisecond gives milliseconds
      // since 1970, e.g. EPOCH_TICKS + 25000 yields 2; any parse failure leaves millis at 0.
      millis = (DateTimeUtil.parse(date, false, true).getTicks() - EPOCH_TICKS) / 10000;
    }
    catch (Exception ex) {
    }

    return "\\/Date(" + millis + ")\\/";
  }

  public static String toJsonBoolean(String boolStr) {
    try {
      return BooleanParser.parseBoolean(boolStr, false) ? "true" : "false";
    }
    catch (Exception ex) {
      return "false";
    }
  }

  /**
   * Builds the result by string concatenation, e.g. a/"b becomes a\/\"b.
   */
  public static String escapeJson(String str) {
    String out = "";

    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);

      if (c == '"') {
        out = out + "\\\"";
      }
      else if (c == '\n') {
        out = out + "\\n";
      }
      else if (c == '\r') {
        out = out + "\\r";
      }
      else if (c == '\t') {
        out = out + "\\t";
      }
      else if (c == '\b') {
        out = out + "\\b";
      }
      else if (c == '\f') {
        out = out + "\\f";
      }
      else if (c == '/') {
        out = out + "\\/";
      }
      else if (c == '\\') {
        out = out + "\\\\";
      }
      else {
        out = out + c;
      }
    }

    return out;
  }
}
