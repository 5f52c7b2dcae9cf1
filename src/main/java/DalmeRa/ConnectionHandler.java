package DalmeRa;

/**
 * Serves a script the _connection item: every property of the connection, and under
 * connectionobject and connectionuid the id that ConnectionRegistry holds the connection by.
 */
public class ConnectionHandler implements ScriptHandler {
   private SharePointConnection connection;

   public ConnectionHandler(SharePointConnection connection) {
      this.connection = connection;
   }

   public Item getItem(String name) throws DataException {
      if (!"_connection".equalsIgnoreCase(name)) {
         return null;
      }

      Item item = new Item();
      item.setIgnoreCase(true);
      for(String key : this.connection.getPropertyNames()) {
         item.setAttr(key, this.connection.getProperty(key));
      }

      item.setAttr(SharePointConnection.CONNECTION_OBJECT_PROPERTY, this.connection.uniqueId);
      item.setAttr(SharePointConnection.CONNECTION_UID_PROPERTY, this.connection.uniqueId);
      return item;
   }
}
