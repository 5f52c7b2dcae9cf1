package DalmeRa;

/**
 * Works on a connection's queries between start and stop. QueryProcessorFactory makes one from
 * the QueryProcessor setting, which names a subclass; this base only tracks whether it runs.
 */
public class QueryProcessor {
   public SharePointConnection owner;
   protected SharePointConnection connection;
   protected boolean running = false;

   public void attach(SharePointConnection connection) {
      this.connection = connection;
   }

   public void start() {
      this.running = true;
   }

   public void stop() {
      this.running = false;
   }
}
