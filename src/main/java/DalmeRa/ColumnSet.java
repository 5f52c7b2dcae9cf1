package DalmeRa;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a statement: all of them ("*"), or the ones it uses out of those it lists.
 */
public class ColumnSet {

  public boolean allColumns;

  public ColumnMetadata[] usedColumns = new ColumnMetadata[0];

  private List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

  public List<ColumnMetadata> getColumns() {
    return columns;
  }
}
