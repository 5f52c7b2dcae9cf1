/*
 * Opens JDBC connections to a cache database and runs its DDL, inserts and selects. Every table
 * name passes through CacheConnection.quote or fold, so it is matched in the case the database
 * stores.
 */
package DalmeRa;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * The statements the connection runs on a cache database.
 */
public class CacheSql {
   public static CacheConnection connect(String driver, String url) throws Exception {
      // Loads the driver class so that DriverManager can find drivers that register themselves on
      // loading.
      Class.forName(driver);
      return new CacheConnection(DriverManager.getConnection(url));
   }

   public static boolean tableExists(CacheConnection conn, String tableName) throws SQLException {
      // The name is folded because the metadata compares stored names, e.g.
      // "sys_procedureparameters" is looked up as "SYS_PROCEDUREPARAMETERS" on Derby.
      try (ResultSet rs = conn.connection.getMetaData().getTables(null, null, conn.fold(tableName), null)) {
         return rs.next();
      }
   }

   public static void execute(CacheConnection conn, String sql) throws SQLException {
      try (Statement statement = conn.connection.createStatement()) {
         statement.execute(sql);
      }
   }

   public static void executeInsert(CacheConnection conn, String sql, Vector<String> values) throws SQLException {
      try (PreparedStatement statement = conn.connection.prepareStatement(sql)) {
         for(int i = 0; i < values.size(); ++i) {
            // JDBC parameters count from 1; every value is bound as a string, matching the VARCHAR
            // columns.
            statement.setString(i + 1, values.get(i));
         }

         statement.executeUpdate();
      }
   }

   public static void dropTable(CacheConnection conn, String tableName) throws SQLException {
      execute(conn, "DROP TABLE " + conn.quote(tableName));
   }

   public static String buildSelect(CacheConnection conn, String tableName, String filter) throws SQLException {
      String sql = "SELECT * FROM " + conn.quote(tableName);
      // A null or empty filter selects the whole table; any other filter is appended as given
      // after WHERE.
      return BooleanParser.isEmpty(filter) ? sql : sql + " WHERE " + filter;
   }
}
