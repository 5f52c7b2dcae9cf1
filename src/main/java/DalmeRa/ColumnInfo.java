/*
 * Wraps a DataRow of column metadata and passes every DataRow call straight through to it. Typed
 * accessors read named metadata fields and fall back to a default when the lookup throws. An
 * optional select column supplies an alias that takes priority for the display name.
 */
package DalmeRa;

class ColumnInfo implements DataRow {

  /**
   * All DataRow methods and accessors read from this metadata row.
   */
  private DataRow row;
  /**
   * Select-list entry assigned by the owner; it is read only for its alias in getDisplayName and
   * is carried over by copy.
   */
  SelectColumn column;

  public ColumnInfo(DataRow dr) {
    row = dr;
  }

  // a RowImpl is its own row
  ColumnInfo() {
    row = this;
  }

  public String getValue(String name) throws QueryException {
    return row.getValue(name);
  }

  public void setValue(String name, String value) throws QueryException {
    row.setValue(name, value);
  }

  public int getCount(String name) {
    return row.getCount(name);
  }

  public String getIndexedValue(String name, int index) throws QueryException {
    return row.getIndexedValue(name, index);
  }

  public String[] getNames() {
    return row.getNames();
  }

  public String[] getMatchingNames(String pattern) {
    return row.getMatchingNames(pattern);
  }

  /**
   * DataException is swallowed, so callers get an empty string when the name can't be resolved.
   */
  public String getColumnName() {
    String s = "";
    try {
      s = SharePointMetaData.getColumnName(row);
    }
    catch( DataException ex ) {
    }
    return s;
  }

  public String getDisplayName() {
    if( column != null && !BooleanParser.isNullOrEmpty(column.alias) )
      return column.alias;

    return getColumnName();
  }

  public boolean isKey() {
    boolean b = false;
    try {
      b = SharePointMetaData.isKeyColumn(row);
    }
    catch( DataException ex ) {
    }
    return b;
  }

  /**
   * SystemDataType is preferred, and TYPE_NAME is read only when it is null or empty; the initial
   * "string" survives only if the first lookup throws.
   */
  public String getDataType() {
    String s = "string";
    try {
      s = row.getValue("SystemDataType");
      if( BooleanParser.isNullOrEmpty(s) ) {
        s = row.getValue("TYPE_NAME");
      }
    }
    catch( DataException ex ) {
    }
    return s;
  }

  public String getOrdinalPosition() {
    String s = "";
    try {
      s = row.getValue("ORDINAL_POSITION");
    }
    catch( DataException ex ) {
    }
    return s;
  }

  /**
   * Defaults to true, so a failing IS_NULLABLE lookup reports the column as nullable.
   */
  public boolean isNullable() {
    boolean b = true;
    try {
      b = ValueConverter.toBoolean(row.getValue("IS_NULLABLE"));
    }
    catch( DataException ex ) {
    }
    return b;
  }

  public boolean isReadOnly() {
    boolean b = false;
    try {
      b = ValueConverter.toBoolean(row.getValue("IsReadOnly"));
    }
    catch( DataException ex ) {
    }
    return b;
  }

  public String getRemarks() {
    String s = "";
    try {
      s = row.getValue("REMARKS");
    }
    catch( DataException ex ) {
    }
    return s;
  }

  /**
   * The metadata default length is kept only when the lookup throws; a successful lookup returns
   * COLUMN_SIZE as is, even when it is null.
   */
  public String getColumnSize() {
    String s = SharePointMetaData.defaultColumnLength;
    try {
      s = row.getValue("COLUMN_SIZE");
    }
    catch( DataException ex ) {
    }
    return s;
  }

  /**
   * Unlike the other accessors this catches any Exception, and a null or empty value becomes the
   * fixed default "38".
   */
  public String getNumericPrecision() {
    String s = null;
    try {
      s = row.getValue("NumericPrecision");
    }
    catch( Exception ex ) {
    }
    if( s == null || s.length() <= 0 ) {
      s = "38";
    }
    return s;
  }

  /**
   * A null or empty NumericScale becomes "6", the same default scale ColumnMapper gives computed
   * columns.
   */
  public String getNumericScale() {
    String s = null;
    try {
      s = row.getValue("NumericScale");
    }
    catch( DataException ex ) {
    }
    if( s == null || s.length() <= 0 ) {
      s = "6";
    }
    return s;
  }

  /**
   * The new wrapper shares the same underlying row and select column rather than copying them.
   */
  public ColumnInfo copy() {
    ColumnInfo ci = new ColumnInfo(row);
    ci.column = column;
    return ci;
  }

  /**
   * Any failure is rethrown as a plain Exception whose message comes from
   * BooleanParser.errorMessage.
   */
  public String getProperty(String s) throws Exception {
    try {
      return row.getValue(s);
    }
    catch( Exception ex ) {
      throw new Exception(BooleanParser.errorMessage(ex));
    }
  }

  /**
   * A null TABLE_NAME is normalized to an empty string, as is a failing lookup.
   */
  public String getTableName() {
    String s = "";
    try {
      s = row.getValue("TABLE_NAME");
      if( s == null )
        s = "";
    }
    catch( DataException ex ) {
    }
    return s;
  }
}
