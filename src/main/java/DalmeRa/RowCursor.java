/*
 * Presents a list of row records as a forward-only cursor whose columns come from the rows' own
 * field names. The constructor loads schema columns for the table and then builds the columns,
 * taking column sizes from schema entries with matching names. next() advances rowIndex, getValue
 * reads the current row by column position, and getResultSet hands rows and columns to
 * QueryExecutor. After reset() drops the rows, next() and hasCurrentRow() return false.
 */
package DalmeRa;

import java.util.ArrayList;
import java.util.List;

public class RowCursor
{
  private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
  private List<ColumnInfo> rows = null;
  private List<ColumnInfo> schemaColumns = new ArrayList<ColumnInfo>();
  private int rowIndex = -1;
  private String separator = ";";
  private SharePointConnection context;

  public RowCursor(String tableName, List<String> columnNames, List<ColumnInfo> rows, SharePointConnection context)
    throws QueryException
  {
    this.rows = rows;
    this.context = context;

    try {
      // If the lookup throws, schemaColumns keeps its empty list, so every column later gets the
      // default length.
      this.schemaColumns = context.getProcedureInfo(tableName, true);
    }
    catch (Exception ex) {}

    // The flat-results flag decides whether multi-valued fields collapse to their first value.
    this.initColumns(tableName, columnNames, context.getFlatProcedureResults());
  }

  public DataResultSet getResultSet()
    throws QueryException
  {
    try {
      return QueryExecutor.createResultSet(rows, columns, context);
    }
    catch (Exception ex) {
      throw new QueryException("getQueryResultSet",ex.getMessage());
    }
  }

  private void initColumns(String tableName, List<String> columnNames, boolean onlyFirstValue)
    throws QueryException
  {
    columns.clear();
    // An empty name list or one containing '*' means all fields, and '*' alongside other names,
    // e.g. ["*", "id"], is rejected; the columns themselves are taken from the row data in
    // addColumns.
    boolean all = (columnNames.size() == 0 || columnNames.indexOf("*") >= 0);
    if (all && columnNames.size() > 1) { throw ErrorFactory.create("QueryException","'*' must be the only column in the query when used."); }
    addColumns(tableName, onlyFirstValue);
  }

  // Builds one column per distinct field name; multi-valued fields get "name#" and "name#1".."name#n".
  private void addColumns(String tableName, boolean onlyFirstValue)
    throws QueryException
  {
    if (rows.size() == 0) { return; }
    int position = 0;
    List<String> added = new ArrayList<String>();

    for (int i = 0; i < rows.size(); i++)
    {
      ColumnInfo row = rows.get(i);

      String[] names = row.getNames();

      for (int j = 0; j < names.length; j++)
      {
        String name = names[j];
        int valueCount = row.getCount(name);
        // In flat mode a field with any values counts as one, so it gets its plain name and no #
        // columns.
        if (onlyFirstValue) { valueCount = (valueCount > 0) ? 1 : 0; }
        if (valueCount > 1) {
          String columnName = name + "#";
          if (!added.contains(columnName)) {
            ColumnInfo columnInfo = createColumn(tableName, columnName, position++);
            columns.add(columnInfo);
            added.add(columnName);
          }
        }

        for (int k = 0; k < valueCount; k++) {
          // For a field tags with 3 values this adds tags#, then tags#1, tags#2 and tags#3; the
          // added list stops a name seen again in a later row from being added twice, and position
          // counts only new columns.
          String columnName = (valueCount > 1) ? name + "#" + BooleanParser.intToString(k + 1) : name;
          if (!added.contains(columnName)) {
            ColumnInfo columnInfo = createColumn(tableName, columnName, position++);
            columns.add(columnInfo);
            added.add(columnName);
          }
        }
      }
    }
  }

  private ColumnInfo createColumn(String tableName, String columnName, int position)
  throws QueryException
  {
  String columnSize = null;
  ColumnInfo columnInfo = findSchemaColumn(columnName);

  if (columnInfo != null)
    columnSize = columnInfo.getValue("info:columnsize");

  // Schema names match case-insensitively; a missing or empty info:columnsize falls back to the
  // default length.
  if ((columnSize == null) || (columnSize.length() <= 0)) {
    columnSize = SharePointMetaData.defaultColumnLength;
  }

  return SharePointMetaData.buildColumnRow(tableName, columnName, columnSize, position, "string", false, true, null, "", "", "", false, null, false);
  }

  private ColumnInfo findSchemaColumn(String columnName)
                 throws QueryException
  {
  for (ColumnInfo schemaColumn : this.schemaColumns) {
    String schemaName = schemaColumn.getValue("info:name");
    if (columnName.equalsIgnoreCase(schemaName)) {
      return schemaColumn;
    }
  }

  return null;
  }

  public boolean next()
  {
    if (this.rows == null) { return false; }

    // Advances even past the end, so after the last row hasCurrentRow() stays false.
    this.rowIndex += 1;

    return this.rowIndex < this.rows.size();
  }

  public boolean hasCurrentRow()
  {
    if (this.rows == null) { return false; }

    if (this.rowIndex < 0) { return false; }

    if (this.rowIndex >= this.rows.size()) { return false; }

    return true;
  }

  public Object getValue(int index) throws Exception {
    boolean inRange = (index >= 0) && (index < this.columns.size());
    if (!inRange) { throw new Exception("IndexOutOfRangeException"); }

    String name = this.columns.get(index).getIndexedValue("ColumnName", 0);
    // Needs a positioned cursor: before the first next() rowIndex is -1 and get throws.
    ColumnInfo row = this.rows.get(this.rowIndex);

    Object value = null;
    int valueCount = row.getCount(name);

    if (valueCount == 0) { value = null; }
    else if (valueCount == 1) { value = row.getValue(name); }
    else
    {
      // Multiple values are joined with the separator after each one, e.g. a and b give "a;b;".
      StringBuilder sb = new StringBuilder();

      for (int i = 0; i < valueCount; i++) {
        sb.append(row.getIndexedValue(name, i));
        sb.append(this.separator);
      }
      value = sb.toString();
    }

    return value;
  }

  public void reset()
  {
    this.rows = null;
    this.rowIndex = -1;
  }

  public boolean hasRows()
  {
    // Needs rows set: after reset() rows is null and this dereference throws NullPointerException,
    // as does the one in getRowCount.
    if (this.rows.size() > 0) {
      return true;
    }
    return false;
  }

  public int getRowCount()
  {
    return this.rows.size();
  }
}
