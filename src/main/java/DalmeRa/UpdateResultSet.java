package DalmeRa;

import java.sql.SQLException;
import java.util.List;

/**
 * The result of an INSERT, UPSERT, UPDATE or DELETE: the rows the table script returned (an
 * inserted row carries its new ID) and the number of rows the statement affected.
 */
public class UpdateResultSet extends DataResultSet {

  private int affectedRows;

  public UpdateResultSet(List<ColumnInfo> rows, List<ColumnInfo> columns, SharePointConnection connection, int affectedRows) throws SQLException {
    super(rows, columns, connection);
    this.affectedRows = affectedRows;
  }

  public int getAffectedRows() {
    return affectedRows;
  }

  public List<ColumnInfo> getRows() {
    return rows;
  }
}
