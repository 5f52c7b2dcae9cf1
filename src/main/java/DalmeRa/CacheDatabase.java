package DalmeRa;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * A database the connection keeps data in: the cache database (Derby by default), the SQLite temp
 * database, or a replica that holds the provider's tables, views and procedure parameters.
 */
public class CacheDatabase {
   public SharePointConnection owner;
   private String driver;
   private String url;
   private CacheOptions options = new CacheOptions();
   private CacheConnection connection;

   public CacheDatabase(String driver, String url) {
      this(driver, url, CacheDbType.Generic);
   }

   /**
    * The database type changes nothing here: every supported database takes VARCHAR columns and
    * names quoted with its own identifier quote.
    */
   public CacheDatabase(String driver, String url, CacheDbType dbType) {
      this.driver = driver;
      this.url = url;
   }

   public void setOptions(CacheOptions options) {
      this.options = options;
   }

   public CacheConnection open() throws Exception {
      if (this.connection == null) {
         this.connection = CacheSql.connect(this.driver, this.url);
         this.connection.connection.setAutoCommit(true);
      }

      return this.connection;
   }

   public void close() throws SQLException {
      if (this.connection != null) {
         this.connection.close();
         this.connection = null;
      }
   }

   /**
    * Closes the connection and, for embedded Derby that was used (opened here, or by the owner's
    * metadata caching), shuts the database down so its files are released; an unused one is not
    * booted just to be shut down.
    */
   public void shutdown() throws SQLException {
      boolean used = this.connection != null || this.owner != null && this.owner.isCacheMetadata();
      this.close();
      if (used && this.url.startsWith("jdbc:derby:")) {
         try {
            CacheSql.connect(this.driver, this.url.replace(";create=true", "") + ";shutdown=true");
         } catch (Exception e) {
            // Derby reports a completed shutdown as an exception.
         }
      }
   }

   public boolean isInitialized() {
      return this.connection != null;
   }

   public void initialize() throws Exception {
      this.open();
   }

   /**
    * Creates a table with one text column per column row (ColumnName); a view is kept as a table
    * of the same shape.
    */
   public void addTable(String tableName, boolean isView, List<ColumnInfo> columns) throws Exception {
      CacheConnection conn = this.open();
      String name = this.identifier(tableName);
      if (CacheSql.tableExists(conn, name)) {
         CacheSql.dropTable(conn, name);
      }

      StringBuilder colDef = new StringBuilder();
      for(ColumnInfo column : columns) {
         if (colDef.length() > 0) {
            colDef.append(",");
         }

         colDef.append(conn.quote(this.identifier(column.getValue("ColumnName")))).append(" ").append(conn.getTypeName("string", 2000));
      }

      CacheSql.execute(conn, "CREATE TABLE " + conn.quote(name) + " (" + colDef + ")");
   }

   /**
    * Stores one row per parameter (procedure, parameter name, data type) in sys_procedureparameters.
    */
   public void addProcedure(String procedureName, List<ColumnInfo> parameters) throws Exception {
      CacheConnection conn = this.open();
      String table = this.identifier("sys_procedureparameters");
      if (!CacheSql.tableExists(conn, table)) {
         CacheSql.execute(conn, "CREATE TABLE " + conn.quote(table) + " (procedurename VARCHAR(2000), parametername VARCHAR(2000), datatype VARCHAR(2000))");
      }

      for(ColumnInfo parameter : parameters) {
         Vector<String> values = new Vector();
         values.add(procedureName);
         values.add(parameter.getValue("ParameterName"));
         values.add(parameter.getValue("DataType"));
         CacheSql.executeInsert(conn, "INSERT INTO " + conn.quote(table) + " VALUES (?, ?, ?)", values);
      }
   }

   private String identifier(String name) {
      if (this.options.storesUppercaseIdentifiers) {
         return name.toUpperCase();
      }

      return this.options.storesLowercaseIdentifiers ? name.toLowerCase() : name;
   }
}
