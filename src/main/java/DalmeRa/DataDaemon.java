package DalmeRa;

/**
 * Keeps the connection that a query opened by SharePointConnection.openConnection runs on.
 */
public class DataDaemon {
   public SharePointConnection connection;

   public void attach(SharePointConnection connection) {
      this.connection = connection;
   }
}
