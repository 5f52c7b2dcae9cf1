package DalmeRa;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A JDBC connection to a cache database with the rows of its last query held in memory, read
 * with beforeFirst, next and getValue by zero-based column index.
 */
public class CacheConnection {
   Connection connection;
   private List<Object[]> rows = new ArrayList();
   private String[] columnNames = new String[0];
   private int position = -1;

   public CacheConnection(Connection connection) {
      this.connection = connection;
   }

   /**
    * Quotes a table or column name with the database's own identifier quote, so any ':' or '@' in
    * it is kept, in the case that fold gives.
    */
   public String quote(String name) throws SQLException {
      String q = this.connection.getMetaData().getIdentifierQuoteString().trim();
      return q + this.fold(name).replace(q, q + q) + q;
   }

   /**
    * The name in the case the database keeps an unquoted name in (upper case on Derby), so that
    * quoted and unquoted names meet as they do on a database that compares names without case.
    */
   public String fold(String name) throws SQLException {
      DatabaseMetaData meta = this.connection.getMetaData();
      return meta.storesUpperCaseIdentifiers() ? name.toUpperCase() : meta.storesLowerCaseIdentifiers() ? name.toLowerCase() : name;
   }

   public String getTypeName(String dataType, int size) {
      return "VARCHAR(" + size + ")";
   }

   public void reset() {
      this.rows.clear();
      this.columnNames = new String[0];
      this.position = -1;
   }

   public void executeQuery(String sql, boolean keepOpen) throws SQLException {
      this.reset();

      try (Statement statement = this.connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
         ResultSetMetaData meta = rs.getMetaData();
         this.columnNames = new String[meta.getColumnCount()];

         for(int i = 0; i < this.columnNames.length; ++i) {
            this.columnNames[i] = meta.getColumnName(i + 1);
         }

         while(rs.next()) {
            Object[] row = new Object[this.columnNames.length];

            for(int i = 0; i < row.length; ++i) {
               row[i] = rs.getObject(i + 1);
            }

            this.rows.add(row);
         }
      }
   }

   public void beforeFirst() {
      this.position = -1;
   }

   public boolean next() {
      return ++this.position < this.rows.size();
   }

   public int getColumnCount() {
      return this.columnNames.length;
   }

   public String getColumnName(int index) {
      return this.columnNames[index];
   }

   public Object getValue(int index) {
      return this.rows.get(this.position)[index];
   }

   public void close() throws SQLException {
      this.reset();
      this.connection.close();
   }
}
