package DalmeRa;

import java.sql.SQLException;
import java.util.List;

/**
 * Builds the result sets of queries.
 */
public class QueryExecutor {

  /** rows with their column rows (COLUMN_NAME ...) as a DataResultSet. */
  public static DataResultSet createResultSet(List<ColumnInfo> rows, List<ColumnInfo> columns, SharePointConnection connection) throws SQLException {
    if( rows == null || columns == null )
      throw new SQLException("A result set needs rows and columns.");
    return new DataResultSet(rows, columns, connection);
  }
}
