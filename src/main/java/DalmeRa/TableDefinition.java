package DalmeRa;

import java.util.ArrayList;

/**
 * The table a CREATE TABLE statement describes.
 */
public class TableDefinition {

  public String tableName;
  public ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();
}
