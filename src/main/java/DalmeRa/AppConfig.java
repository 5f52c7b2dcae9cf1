package DalmeRa;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Process-wide provider settings, read once from the provider.properties resource beside this
 * class. A setting missing there reads as "" or false.
 */
public class AppConfig {
   public static Settings settings = new Settings("provider.properties");
   /**
    * Compiled scripts by path; null until a caller fills it.
    */
   public static Hashtable<String, CompiledScript> compiledScripts = null;
   /**
    * Formatters and operations added to the built-in ones, by name; null until a caller fills it.
    */
   public static Hashtable<String, Class> customFunctions = null;

   public static class Settings {
      private Properties values = new Properties();

      Settings(String resource) {
         try (InputStream in = AppConfig.class.getResourceAsStream(resource)) {
            if (in != null) {
               this.values.load(in);
            }
         } catch (Exception e) {
         }
      }

      public String getString(String name) {
         return this.values.getProperty(name, "");
      }

      public boolean getBoolean(String name) {
         return this.getBooleanOrDefault(name, false);
      }

      public boolean getBooleanOrDefault(String name, boolean defaultValue) {
         return BooleanParser.parseBoolean(this.values.getProperty(name), defaultValue);
      }
   }
}
