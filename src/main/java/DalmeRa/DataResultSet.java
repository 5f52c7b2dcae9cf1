/*
 * The cursor is an index into the current page plus a count of delivered rows, and next() must
 * succeed before any getter, because getString rejects an index outside the page. Every typed
 * getter goes through getString. getString takes each column's value from a source fixed in the
 * constructor: a computed definition, a constant, or the row's own value under the column name,
 * its alias target or its unqualified form. The numeric, boolean and date getters parse that
 * string. The metadata methods read named fields of each column row and supply defaults when a
 * field is missing.
 */
package DalmeRa;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The rows of a query as a forward-only, read-only java.sql.ResultSet, which is also its own
 * ResultSetMetaData. columns are column rows (COLUMN_NAME, TYPE_NAME, DATA_TYPE ... as
 * SharePointMetaData.buildColumnRow makes them). A computed or constant column of the connection's
 * query when it is made (SharePointConnection.loadQueryMetadata) is computed for each row, and a column
 * selected under an alias reads the column it names. With a filter set, rows that don't match it
 * are skipped. Past the last row, while nextPage is set, the next page is read through
 * SharePointConnection.executeQuery.
 */
public class DataResultSet implements ResultSet, ResultSetMetaData {

  /**
   * The current page; next() replaces it with each page fetched through the connection, and index
   * is reset to 0 then.
   */
  protected List<ColumnInfo> rows;
  /**
   * One column row per result column; list order fixes the 1-based column indexes used by every
   * getter.
   */
  protected List<ColumnInfo> columns;
  /**
   * May be null, in which case the constructor marks no column as computed and next() never
   * fetches another page.
   */
  protected SharePointConnection connection;
  /**
   * next() keeps fetching while this is set and the page it holds is used up, so a fetched page
   * with no rows is followed by another fetch as long as this stays non-null.
   */
  public PageRequest nextPage;
  /**
   * Its select list maps an alias back to a column name in getString, and executeQuery receives it
   * through this object.
   */
  public SelectQuery query;
  private Criteria filter;
  private EvaluationContext functions;
  /**
   * Position in the current page: -1 before the first next(), and equal to rows.size() once next()
   * has returned false.
   */
  private int index = -1;
  /**
   * Counts the rows next() has delivered across all pages; filtered rows are not counted, and it
   * is never reset.
   */
  private int rowNumber = 0;
  /**
   * Only next() checks this flag; the getters still read the current row after close().
   */
  private boolean closed = false;
  /**
   * Set by every getString call, and therefore by every typed getter, since each one reads through
   * getString.
   */
  private boolean wasNull = false;
  /**
   * Per column: a ColumnDefinition, a ConstantValue, or null when the value is read from the row
   * itself.
   */
  private Object[] computed;

  /**
   * The computed array is filled only after columns is assigned, because columnValue reads the
   * column rows.
   */
  public DataResultSet(List<ColumnInfo> rows, List<ColumnInfo> columns, SharePointConnection connection) throws SQLException {
    this.rows = rows;
    this.columns = columns;
    this.connection = connection;
    computed = new Object[columns.size()];
    for( int i = 0; connection != null && i < computed.length; i++ ) {
      String name = columnValue(i + 1, "COLUMN_NAME");
      // A column definition takes precedence over a constant of the same name; when neither
      // exists, the entry stays null.
      computed[i] = connection.getColumnDefinition(name) != null ? connection.getColumnDefinition(name) : connection.getConstantValue(name);
    }
  }

  /** Skips the rows that don't match criteria, evaluated with the given functions. */
  public void setFilter(Criteria criteria, EvaluationContext functions) {
    // Only next() applies the filter, so rows already passed are not rechecked; set it before the
    // first next().
    this.filter = criteria;
    this.functions = functions;
  }

  public boolean next() throws SQLException {
    if( closed )
      throw new SQLException("The result set is closed.");
    try {
      while( true ) {
        // Advancing first moves the cursor from -1 to 0 on the first call, and from a rejected row
        // to the next one.
        index++;
        // After a fetch the cursor restarts at 0; the loop repeats while the new page is empty and
        // nextPage is still set.
        while( index >= rows.size() && nextPage != null && connection != null ) {
          rows = connection.executeQuery(this);
          index = 0;
        }
        // The index is left past the end, so isAfterLast reports true and further calls keep
        // returning false.
        if( index >= rows.size() )
          return false;
        // Trace: with three rows where only the first and third match, the first call returns row
        // 0 with rowNumber 1, the second skips row 1 and returns row 2 with rowNumber 2, and the
        // third call finds index 3 past the end and returns false.
        if( filter == null || filter.matches(new EvaluationContext(functions, rows.get(index))) ) {
          rowNumber++;
          return true;
        }
      }
    }
    catch( SQLException ex ) {
      // SQLExceptions are rethrown unchanged so they are not wrapped twice; all others are wrapped
      // below with their cause.
      throw ex;
    }
    catch( Exception ex ) {
      throw new SQLException(ex.getMessage(), ex);
    }
  }

  private ColumnInfo column(int i) throws SQLException {
    // Indexes are 1-based as in JDBC, so 0 and columns.size()+1 are both rejected.
    if( i < 1 || i > columns.size() )
      throw new SQLException("Column index " + i + " is out of range.");
    return columns.get(i - 1);
  }

  private String columnValue(int i, String name) throws SQLException {
    try {
      // Any exception from reading the column row, a QueryException for instance, is turned into
      // an SQLException that keeps it as the cause.
      return column(i).getValue(name);
    }
    catch( Exception ex ) {
      throw new SQLException(ex.getMessage(), ex);
    }
  }

  /** The value of the column at i (from 1) in the current row; null is SQL NULL. */
  public String getString(int i) throws SQLException {
    // The name is resolved first, so a bad column index is reported before a missing current row.
    String name = columnValue(i, "COLUMN_NAME");
    // True before the first next() and after next() has returned false.
    if( index < 0 || index >= rows.size() )
      throw new SQLException("There is no current row.");
    ColumnInfo row = rows.get(index);
    String value;
    try {
      if( computed[i - 1] instanceof ColumnDefinition ) {
        value = ( (ColumnDefinition) computed[i - 1] ).evaluate(row);
      }
      else if( computed[i - 1] instanceof ConstantValue ) {
        value = ( (ConstantValue) computed[i - 1] ).getValue();
      }
      else {
        // When the query selected a column under an alias equal to this column's name, the named
        // column is read instead; the comparison ignores case and the first match wins.
        for( int c = 0; query != null && c < query.columns.size(); c++ )
          if( name.equalsIgnoreCase(query.columns.get(c).alias) ) {
            name = query.columns.get(c).name;
            break;
          }
        value = row.getValue(name);
        // A qualified name such as "T.Title" falls back to "Title" when the qualified lookup
        // yields null; a name that starts with '.' is not stripped.
        if( value == null && name.indexOf('.') > 0 )
          value = row.getValue(name.substring(name.indexOf('.') + 1));
      }
    }
    catch( Exception ex ) {
      throw new SQLException(ex.getMessage(), ex);
    }
    // Only the value just read decides wasNull; computed and constant columns can report null too.
    wasNull = value == null;
    return value;
  }

  public int findColumn(String label) throws SQLException {
    // Linear scan with a case-insensitive match on COLUMN_NAME; with duplicate names, the first
    // column wins.
    for( int i = 1; i <= columns.size(); i++ )
      if( label.equalsIgnoreCase(columnValue(i, "COLUMN_NAME")) )
        return i;
    throw new SQLException("Column \"" + label + "\" doesn't exist.");
  }

  public String getString(String label) throws SQLException {
    return getString(findColumn(label));
  }

  public boolean wasNull() {
    return wasNull;
  }

  private double number(int i) throws SQLException {
    String s = getString(i);
    try {
      // Null and the empty string both read as 0, and for null wasNull stays true, so callers can
      // tell the two apart.
      return s == null || s.length() == 0 ? 0 : Double.parseDouble(s);
    }
    catch( NumberFormatException ex ) {
      throw new SQLException("The value '" + s + "' is not a number.");
    }
  }

  public int getInt(int i) throws SQLException {
    // The cast truncates toward zero: "3.9" gives 3, "-3.9" gives -3, and values beyond the int
    // range saturate at Integer.MAX_VALUE or MIN_VALUE.
    return (int) number(i);
  }

  public int getInt(String label) throws SQLException {
    return getInt(findColumn(label));
  }

  public long getLong(int i) throws SQLException {
    // The value goes through a double, so digits beyond 2^53 are lost: "9007199254740993" reads as
    // 9007199254740992.
    return (long) number(i);
  }

  public long getLong(String label) throws SQLException {
    return getLong(findColumn(label));
  }

  public double getDouble(int i) throws SQLException {
    return number(i);
  }

  public double getDouble(String label) throws SQLException {
    return getDouble(findColumn(label));
  }

  public BigDecimal getBigDecimal(int i) throws SQLException {
    String s = getString(i);
    // Unlike number(), an empty value gives null rather than zero.
    return s == null || s.length() == 0 ? null : new BigDecimal(s);
  }

  public BigDecimal getBigDecimal(String label) throws SQLException {
    return getBigDecimal(findColumn(label));
  }

  public boolean getBoolean(int i) throws SQLException {
    String s = getString(i);
    // Only "true" and "yes" in any case, and exactly "1", are true; null, "0", "no" and anything
    // else are false.
    return s != null && ( s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes") );
  }

  public boolean getBoolean(String label) throws SQLException {
    return getBoolean(findColumn(label));
  }

  /** Reads "yyyy-mm-dd hh:mm:ss[.f]" and the ISO form with 'T' and a trailing 'Z'. */
  public Timestamp getTimestamp(int i) throws SQLException {
    String s = getString(i);
    if( s == null || s.length() == 0 )
      return null;
    // Every 'T' becomes a space and every 'Z' is removed, which turns the ISO form into the one
    // Timestamp.valueOf parses.
    s = s.replace('T', ' ').replace("Z", "");
    try {
      // A 10-character value is a date alone, so midnight is appended; any other length must
      // already carry a time.
      return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
    }
    catch( IllegalArgumentException ex ) {
      throw new SQLException("The value '" + s + "' is not a date.");
    }
  }

  public Timestamp getTimestamp(String label) throws SQLException {
    return getTimestamp(findColumn(label));
  }

  public Date getDate(int i) throws SQLException {
    Timestamp t = getTimestamp(i);
    // The Date keeps the full millisecond value, time of day included.
    return t == null ? null : new Date(t.getTime());
  }

  public Date getDate(String label) throws SQLException {
    return getDate(findColumn(label));
  }

  public Object getObject(int i) throws SQLException {
    // Values are always strings, which matches getColumnClassName.
    return getString(i);
  }

  public Object getObject(String label) throws SQLException {
    return getString(label);
  }

  public ResultSetMetaData getMetaData() {
    // The same object serves as the cursor and its metadata, so both always describe the same
    // column list.
    return this;
  }

  public int getRow() {
    // 0 before the first next(); it counts rows delivered across pages rather than the position in
    // the current page.
    return rowNumber;
  }

  public boolean isBeforeFirst() {
    // An empty page reports false, so an empty result is never before its first row.
    return index < 0 && rows.size() > 0;
  }

  public boolean isAfterLast() {
    // Measured against the current page only, so it is false when that page is empty.
    return index >= rows.size() && rows.size() > 0;
  }

  public void close() {
    // Only sets the flag; the rows and the connection are kept.
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  public int getType() {
    return TYPE_FORWARD_ONLY;
  }

  public int getConcurrency() {
    return CONCUR_READ_ONLY;
  }

  public int getHoldability() {
    return CLOSE_CURSORS_AT_COMMIT;
  }

  public int getFetchDirection() {
    return FETCH_FORWARD;
  }

  public int getFetchSize() {
    // Zero leaves the fetch size to the connection, and setFetchSize below ignores its argument.
    return 0;
  }

  public void setFetchSize(int rows) {
  }

  public SQLWarning getWarnings() {
    return null;
  }

  public void clearWarnings() {
  }

  public Statement getStatement() {
    // Rows are produced by the connection rather than by a Statement, so there is none to return.
    return null;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Only this object's own interfaces unwrap; there is no wrapped delegate.
    if( iface.isInstance(this) )
      return iface.cast(this);
    throw new SQLException("Not a wrapper for " + iface.getName() + ".");
  }

  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }

  // ResultSetMetaData, read from the column rows.

  public int getColumnCount() {
    return columns.size();
  }

  public String getColumnName(int i) throws SQLException {
    return columnValue(i, "COLUMN_NAME");
  }

  public String getColumnLabel(int i) throws SQLException {
    // The label is the same COLUMN_NAME, so an alias is not reported separately from the name.
    return columnValue(i, "COLUMN_NAME");
  }

  public String getTableName(int i) throws SQLException {
    return columnValue(i, "TABLE_NAME");
  }

  public String getSchemaName(int i) throws SQLException {
    String s = columnValue(i, "TABLE_SCHEM");
    // A missing schema becomes "" rather than null; the catalog below follows the same rule.
    return s == null ? "" : s;
  }

  public String getCatalogName(int i) throws SQLException {
    String s = columnValue(i, "TABLE_CAT");
    return s == null ? "" : s;
  }

  public int getColumnType(int i) throws SQLException {
    String s = columnValue(i, "DATA_TYPE");
    // A column row without DATA_TYPE is reported as VARCHAR; otherwise the stored code is parsed
    // as an int.
    return s == null ? Types.VARCHAR : Integer.parseInt(s);
  }

  public String getColumnTypeName(int i) throws SQLException {
    return columnValue(i, "TYPE_NAME");
  }

  public String getColumnClassName(int i) throws SQLException {
    // Always String, because getObject returns the string value.
    return String.class.getName();
  }

  public int getColumnDisplaySize(int i) throws SQLException {
    // The display size is COLUMN_SIZE, and 0 when that field is missing.
    return getPrecision(i);
  }

  public int getPrecision(int i) throws SQLException {
    String s = columnValue(i, "COLUMN_SIZE");
    return s == null ? 0 : Integer.parseInt(s);
  }

  public int getScale(int i) throws SQLException {
    String s = columnValue(i, "DECIMAL_DIGITS");
    return s == null ? 0 : Integer.parseInt(s);
  }

  public int isNullable(int i) throws SQLException {
    // Only an exact "NO" marks a column as not nullable; a missing field or any other value counts
    // as nullable.
    return "NO".equals(columnValue(i, "IS_NULLABLE")) ? columnNoNulls : columnNullable;
  }

  public boolean isAutoIncrement(int i) throws SQLException {
    // Only an exact "YES" counts; a missing field gives false.
    return "YES".equals(columnValue(i, "IS_AUTOINCREMENT"));
  }

  public boolean isCaseSensitive(int i) {
    return false;
  }

  public boolean isSearchable(int i) {
    return true;
  }

  public boolean isCurrency(int i) {
    return false;
  }

  public boolean isSigned(int i) throws SQLException {
    int t = getColumnType(i);
    // Only these five type codes count as signed; any other code, NUMERIC or SMALLINT included,
    // reports false.
    return t == Types.INTEGER || t == Types.BIGINT || t == Types.DOUBLE || t == Types.DECIMAL || t == Types.FLOAT;
  }

  public boolean isReadOnly(int i) {
    // Every column is read-only, which matches CONCUR_READ_ONLY and the update stubs below.
    return true;
  }

  public boolean isWritable(int i) {
    return false;
  }

  public boolean isDefinitelyWritable(int i) {
    return false;
  }

  private static SQLException unsupported() {
    // Returned rather than thrown, so each stub writes "throw unsupported()" and the compiler sees
    // that it never returns normally.
    return new SQLFeatureNotSupportedException("A read-only, forward-only result set does not support this.");
  }

  // The rest of java.sql.ResultSet (moving back, updating, streams) is not supported.

  public void updateBytes(int a0, byte[] a1) throws SQLException {
    // Every update method throws, because the rows are only read.
    throw unsupported();
  }

  public void updateBytes(String a0, byte[] a1) throws SQLException {
    throw unsupported();
  }

  public byte getByte(String a0) throws SQLException {
    // getByte, getShort and getFloat throw even though getInt and getDouble parse the same string
    // values.
    throw unsupported();
  }

  public byte getByte(int a0) throws SQLException {
    throw unsupported();
  }

  public short getShort(String a0) throws SQLException {
    throw unsupported();
  }

  public short getShort(int a0) throws SQLException {
    throw unsupported();
  }

  public float getFloat(String a0) throws SQLException {
    throw unsupported();
  }

  public float getFloat(int a0) throws SQLException {
    throw unsupported();
  }

  public byte[] getBytes(String a0) throws SQLException {
    throw unsupported();
  }

  public byte[] getBytes(int a0) throws SQLException {
    throw unsupported();
  }

  public boolean last() throws SQLException {
    // A forward-only cursor supports only next(), so last, first, previous, absolute and relative
    // all throw.
    throw unsupported();
  }

  public boolean first() throws SQLException {
    throw unsupported();
  }

  public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException {
    throw unsupported();
  }

  public <T> T getObject(String a0, Class<T> a1) throws SQLException {
    throw unsupported();
  }

  public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException {
    throw unsupported();
  }

  public <T> T getObject(int a0, Class<T> a1) throws SQLException {
    throw unsupported();
  }

  public Ref getRef(String a0) throws SQLException {
    throw unsupported();
  }

  public Ref getRef(int a0) throws SQLException {
    throw unsupported();
  }

  public boolean previous() throws SQLException {
    throw unsupported();
  }

  public Array getArray(int a0) throws SQLException {
    throw unsupported();
  }

  public Array getArray(String a0) throws SQLException {
    throw unsupported();
  }

  public boolean absolute(int a0) throws SQLException {
    throw unsupported();
  }

  public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException {
    // Only the plain getTimestamp and getDate read values; the Calendar forms throw.
    throw unsupported();
  }

  public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException {
    throw unsupported();
  }

  public BigDecimal getBigDecimal(int a0, int a1) throws SQLException {
    // The form with a scale throws; getBigDecimal(int) reads the value at its own scale.
    throw unsupported();
  }

  public BigDecimal getBigDecimal(String a0, int a1) throws SQLException {
    throw unsupported();
  }

  public Time getTime(String a0, Calendar a1) throws SQLException {
    throw unsupported();
  }

  public Time getTime(int a0, Calendar a1) throws SQLException {
    throw unsupported();
  }

  public Time getTime(String a0) throws SQLException {
    throw unsupported();
  }

  public Time getTime(int a0) throws SQLException {
    // Time values are not read, although getTimestamp can read a time of day.
    throw unsupported();
  }

  public void updateTime(int a0, Time a1) throws SQLException {
    throw unsupported();
  }

  public void updateTime(String a0, Time a1) throws SQLException {
    throw unsupported();
  }

  public Date getDate(String a0, Calendar a1) throws SQLException {
    throw unsupported();
  }

  public Date getDate(int a0, Calendar a1) throws SQLException {
    throw unsupported();
  }

  public URL getURL(int a0) throws SQLException {
    throw unsupported();
  }

  public URL getURL(String a0) throws SQLException {
    throw unsupported();
  }

  public boolean relative(int a0) throws SQLException {
    throw unsupported();
  }

  public InputStream getAsciiStream(String a0) throws SQLException {
    throw unsupported();
  }

  public InputStream getAsciiStream(int a0) throws SQLException {
    throw unsupported();
  }

  public InputStream getUnicodeStream(int a0) throws SQLException {
    throw unsupported();
  }

  public InputStream getUnicodeStream(String a0) throws SQLException {
    throw unsupported();
  }

  public InputStream getBinaryStream(String a0) throws SQLException {
    throw unsupported();
  }

  public InputStream getBinaryStream(int a0) throws SQLException {
    throw unsupported();
  }

  public String getCursorName() throws SQLException {
    // There is no named cursor to report.
    throw unsupported();
  }

  public Reader getCharacterStream(int a0) throws SQLException {
    throw unsupported();
  }

  public Reader getCharacterStream(String a0) throws SQLException {
    throw unsupported();
  }

  public boolean isFirst() throws SQLException {
    // Unlike isBeforeFirst and isAfterLast, these need to know whether a row is the first or last
    // one and are not supported.
    throw unsupported();
  }

  public boolean isLast() throws SQLException {
    throw unsupported();
  }

  public void beforeFirst() throws SQLException {
    throw unsupported();
  }

  public void afterLast() throws SQLException {
    throw unsupported();
  }

  public void setFetchDirection(int a0) throws SQLException {
    // Throws even for FETCH_FORWARD, the direction getFetchDirection reports.
    throw unsupported();
  }

  public boolean rowUpdated() throws SQLException {
    throw unsupported();
  }

  public boolean rowInserted() throws SQLException {
    throw unsupported();
  }

  public boolean rowDeleted() throws SQLException {
    throw unsupported();
  }

  public void updateNull(int a0) throws SQLException {
    throw unsupported();
  }

  public void updateNull(String a0) throws SQLException {
    throw unsupported();
  }

  public void updateBoolean(int a0, boolean a1) throws SQLException {
    throw unsupported();
  }

  public void updateBoolean(String a0, boolean a1) throws SQLException {
    throw unsupported();
  }

  public void updateByte(int a0, byte a1) throws SQLException {
    throw unsupported();
  }

  public void updateByte(String a0, byte a1) throws SQLException {
    throw unsupported();
  }

  public void updateShort(int a0, short a1) throws SQLException {
    throw unsupported();
  }

  public void updateShort(String a0, short a1) throws SQLException {
    throw unsupported();
  }

  public void updateInt(int a0, int a1) throws SQLException {
    throw unsupported();
  }

  public void updateInt(String a0, int a1) throws SQLException {
    throw unsupported();
  }

  public void updateLong(String a0, long a1) throws SQLException {
    throw unsupported();
  }

  public void updateLong(int a0, long a1) throws SQLException {
    throw unsupported();
  }

  public void updateFloat(int a0, float a1) throws SQLException {
    throw unsupported();
  }

  public void updateFloat(String a0, float a1) throws SQLException {
    throw unsupported();
  }

  public void updateDouble(int a0, double a1) throws SQLException {
    throw unsupported();
  }

  public void updateDouble(String a0, double a1) throws SQLException {
    throw unsupported();
  }

  public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException {
    throw unsupported();
  }

  public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException {
    throw unsupported();
  }

  public void updateString(String a0, String a1) throws SQLException {
    throw unsupported();
  }

  public void updateString(int a0, String a1) throws SQLException {
    throw unsupported();
  }

  public void updateDate(String a0, Date a1) throws SQLException {
    throw unsupported();
  }

  public void updateDate(int a0, Date a1) throws SQLException {
    throw unsupported();
  }

  public void updateTimestamp(String a0, Timestamp a1) throws SQLException {
    throw unsupported();
  }

  public void updateTimestamp(int a0, Timestamp a1) throws SQLException {
    throw unsupported();
  }

  public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException {
    throw unsupported();
  }

  public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateAsciiStream(int a0, InputStream a1) throws SQLException {
    throw unsupported();
  }

  public void updateAsciiStream(String a0, InputStream a1) throws SQLException {
    throw unsupported();
  }

  public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException {
    throw unsupported();
  }

  public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException {
    throw unsupported();
  }

  public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException {
    throw unsupported();
  }

  public void updateBinaryStream(String a0, InputStream a1) throws SQLException {
    throw unsupported();
  }

  public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateBinaryStream(int a0, InputStream a1) throws SQLException {
    throw unsupported();
  }

  public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateCharacterStream(String a0, Reader a1) throws SQLException {
    throw unsupported();
  }

  public void updateCharacterStream(int a0, Reader a1) throws SQLException {
    throw unsupported();
  }

  public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException {
    throw unsupported();
  }

  public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException {
    throw unsupported();
  }

  public void updateObject(String a0, Object a1, int a2) throws SQLException {
    throw unsupported();
  }

  public void updateObject(int a0, Object a1) throws SQLException {
    throw unsupported();
  }

  public void updateObject(int a0, Object a1, int a2) throws SQLException {
    throw unsupported();
  }

  public void updateObject(String a0, Object a1) throws SQLException {
    throw unsupported();
  }

  public void insertRow() throws SQLException {
    // Row insertion, update, deletion and refresh all throw on a read-only result.
    throw unsupported();
  }

  public void updateRow() throws SQLException {
    throw unsupported();
  }

  public void deleteRow() throws SQLException {
    throw unsupported();
  }

  public void refreshRow() throws SQLException {
    throw unsupported();
  }

  public void cancelRowUpdates() throws SQLException {
    throw unsupported();
  }

  public void moveToInsertRow() throws SQLException {
    throw unsupported();
  }

  public void moveToCurrentRow() throws SQLException {
    throw unsupported();
  }

  public Blob getBlob(String a0) throws SQLException {
    // Large-object, array, reference and row-id access all throw, because every value is held as a
    // string.
    throw unsupported();
  }

  public Blob getBlob(int a0) throws SQLException {
    throw unsupported();
  }

  public Clob getClob(int a0) throws SQLException {
    throw unsupported();
  }

  public Clob getClob(String a0) throws SQLException {
    throw unsupported();
  }

  public void updateRef(int a0, Ref a1) throws SQLException {
    throw unsupported();
  }

  public void updateRef(String a0, Ref a1) throws SQLException {
    throw unsupported();
  }

  public void updateBlob(String a0, InputStream a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateBlob(String a0, InputStream a1) throws SQLException {
    throw unsupported();
  }

  public void updateBlob(int a0, InputStream a1) throws SQLException {
    throw unsupported();
  }

  public void updateBlob(int a0, InputStream a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateBlob(String a0, Blob a1) throws SQLException {
    throw unsupported();
  }

  public void updateBlob(int a0, Blob a1) throws SQLException {
    throw unsupported();
  }

  public void updateClob(String a0, Clob a1) throws SQLException {
    throw unsupported();
  }

  public void updateClob(int a0, Clob a1) throws SQLException {
    throw unsupported();
  }

  public void updateClob(int a0, Reader a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateClob(int a0, Reader a1) throws SQLException {
    throw unsupported();
  }

  public void updateClob(String a0, Reader a1) throws SQLException {
    throw unsupported();
  }

  public void updateClob(String a0, Reader a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateArray(int a0, Array a1) throws SQLException {
    throw unsupported();
  }

  public void updateArray(String a0, Array a1) throws SQLException {
    throw unsupported();
  }

  public RowId getRowId(String a0) throws SQLException {
    throw unsupported();
  }

  public RowId getRowId(int a0) throws SQLException {
    throw unsupported();
  }

  public void updateRowId(int a0, RowId a1) throws SQLException {
    throw unsupported();
  }

  public void updateRowId(String a0, RowId a1) throws SQLException {
    throw unsupported();
  }

  public void updateNString(String a0, String a1) throws SQLException {
    throw unsupported();
  }

  public void updateNString(int a0, String a1) throws SQLException {
    throw unsupported();
  }

  public void updateNClob(String a0, Reader a1) throws SQLException {
    throw unsupported();
  }

  public void updateNClob(int a0, Reader a1) throws SQLException {
    throw unsupported();
  }

  public void updateNClob(int a0, NClob a1) throws SQLException {
    throw unsupported();
  }

  public void updateNClob(String a0, Reader a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateNClob(String a0, NClob a1) throws SQLException {
    throw unsupported();
  }

  public void updateNClob(int a0, Reader a1, long a2) throws SQLException {
    throw unsupported();
  }

  public NClob getNClob(int a0) throws SQLException {
    throw unsupported();
  }

  public NClob getNClob(String a0) throws SQLException {
    throw unsupported();
  }

  public SQLXML getSQLXML(String a0) throws SQLException {
    throw unsupported();
  }

  public SQLXML getSQLXML(int a0) throws SQLException {
    throw unsupported();
  }

  public void updateSQLXML(String a0, SQLXML a1) throws SQLException {
    throw unsupported();
  }

  public void updateSQLXML(int a0, SQLXML a1) throws SQLException {
    throw unsupported();
  }

  public String getNString(String a0) throws SQLException {
    // The national-character getters throw, although getString returns the same text.
    throw unsupported();
  }

  public String getNString(int a0) throws SQLException {
    throw unsupported();
  }

  public Reader getNCharacterStream(int a0) throws SQLException {
    throw unsupported();
  }

  public Reader getNCharacterStream(String a0) throws SQLException {
    throw unsupported();
  }

  public void updateNCharacterStream(int a0, Reader a1) throws SQLException {
    throw unsupported();
  }

  public void updateNCharacterStream(String a0, Reader a1) throws SQLException {
    throw unsupported();
  }

  public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException {
    throw unsupported();
  }

  public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException {
    // The last update stub: the national-character streams are unsupported, like every other
    // update.
    throw unsupported();
  }

}
