package DalmeRa;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * A log file that connections write to, kept by id between create and release. A line is written
 * when its level is at most the verbosity. With a maximum size, a full file is moved to
 * <file>.1 and a new one begun.
 */
public class ConnectionLog {
   private static Hashtable<String, ConnectionLog> logs = new Hashtable();
   private String id = IdGenerator.newId();
   private String path;
   private int verbosity;
   private long maxSize = -1;

   public static ConnectionLog create(String path, int verbosity, String maxSize) {
      ConnectionLog log = new ConnectionLog();
      log.path = path;
      log.verbosity = verbosity;
      if (!BooleanParser.isEmpty(maxSize)) {
         log.maxSize = Long.parseLong(maxSize.trim());
      }

      logs.put(log.id, log);
      return log;
   }

   public static ConnectionLog get(String id) {
      return logs.get(id);
   }

   public static void release(String id) {
      if (id != null) {
         logs.remove(id);
      }
   }

   public String getId() {
      return this.id;
   }

   public synchronized void log(int level, String pattern, String[] args) throws Exception {
      if (level > this.verbosity) {
         return;
      }

      File file = new File(this.path);
      if (this.maxSize > 0 && file.length() >= this.maxSize) {
         File old = new File(this.path + ".1");
         old.delete();
         file.renameTo(old);
      }

      try (FileWriter writer = new FileWriter(this.path, true)) {
         writer.write(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + BooleanParser.format(pattern, args) + BooleanParser.LINE_SEPARATOR);
      }
   }
}
