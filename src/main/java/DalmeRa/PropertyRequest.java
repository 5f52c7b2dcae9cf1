package DalmeRa;

/**
 * A get (no value) or a set of one named connection property.
 */
public class PropertyRequest {
   private String name;
   private String value;

   public PropertyRequest(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public boolean is(String propertyName) {
      return this.name.equalsIgnoreCase(propertyName);
   }

   public boolean isGet() {
      return this.value == null;
   }

   public int getInt() {
      return Integer.parseInt(this.value.trim());
   }

   public boolean getBoolean() {
      return BooleanParser.parseBoolean(this.value, false);
   }
}
