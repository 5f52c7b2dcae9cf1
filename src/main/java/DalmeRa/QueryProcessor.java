package DalmeRa;

/**
 * Works on a connection's queries between start and stop. QueryProcessorFactory makes one from
 * the QueryProcessor setting, which names a subclass; start and stop are what a subclass fills.
 */
public class QueryProcessor {
   public SharePointConnection owner;
   protected SharePointConnection connection;

   public void attach(SharePointConnection connection) {
      this.connection = connection;
   }

   public void start() {
   }

   public void stop() {
   }
}
