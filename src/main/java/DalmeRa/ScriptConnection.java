package DalmeRa;

import java.util.List;

/**
 * A connection whose properties the scripts it runs read as their _connection item.
 */
public interface ScriptConnection {
   public String getProperty(String name);

   public List<String> getPropertyNames();
}
