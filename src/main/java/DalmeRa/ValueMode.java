/*
 * Parses the empty-value and null-value mode settings. Each parser accepts only its one named
 * mode, or Default or nothing, ignoring case.
 */
package DalmeRa;

/**
 * How empty and null values are reported: as they are, or the one as the other.
 */
public enum ValueMode {
   EMPTY_DEFAULT, EMPTY_AS_NULL, NULL_DEFAULT, NULL_AS_EMPTY;

   public static ValueMode parseEmptyMode(String value) throws QueryException {
      return parse(value, "EmptyAsNull", EMPTY_AS_NULL, EMPTY_DEFAULT);
   }

   public static ValueMode parseNullMode(String value) throws QueryException {
      return parse(value, "NullAsEmpty", NULL_AS_EMPTY, NULL_DEFAULT);
   }

   private static ValueMode parse(String value, String name, ValueMode named, ValueMode byDefault) throws QueryException {
      if (BooleanParser.isEmpty(value) || value.equalsIgnoreCase("Default")) {
         return byDefault;
      } else if (value.equalsIgnoreCase(name)) {
         return named;
      }

      // Any other text, such as NullAsEmpty given to parseEmptyMode, is an error that names both
      // allowed values.
      throw ErrorFactory.create("ConnectionException", "The value [{0}] is not valid here. Possible values are 'Default' and '{1}'.", new Object[]{value, name});
   }
}
