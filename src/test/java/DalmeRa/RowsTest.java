/*
 * Tests SharePointMetaData's row builders and type mappings, column filter parsing and matching,
 * and schema source selection. Also tests the Item and RowImpl attribute model: repeated values,
 * #n indexes, case handling and read-only rows. Metadata rows are ColumnInfo objects read by
 * column name, and a RowImpl wraps an Item so that writes through the row land in that item.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.Test;

public class RowsTest {

  @Test
  public void columnRowReadThroughColumnInfo() throws Exception {
    // The ordinal 2 comes back as position 3, one higher than the argument. For decimal, the
    // length 10 serves as size, precision and scale.
    ColumnInfo ci = new ColumnInfo(SharePointMetaData.buildColumnRow("Tasks", "Price", "10", 2, "decimal", true, true, null, "The price", "", "12"));
    assertEquals("Price", ci.getColumnName());
    assertEquals("Tasks", ci.getTableName());
    assertEquals("decimal", ci.getDataType());
    assertEquals("3", ci.getOrdinalPosition());
    assertEquals("10", ci.getColumnSize());
    assertEquals("10", ci.getNumericPrecision());
    assertEquals("10", ci.getNumericScale());
    assertTrue(ci.isKey());
    assertTrue(ci.isReadOnly());
    assertFalse(ci.isNullable());
    // a string key is capped at 255; non-numeric types report 255 for precision and scale
    ColumnInfo key = new ColumnInfo(SharePointMetaData.buildColumnRow("Tasks", "Id", 0, "string", true, false));
    assertEquals("255", key.getColumnSize());
    assertEquals("255", key.getNumericScale());
    assertTrue(key.isNullable());
    // bigint is numeric: its precision follows the length
    assertEquals("10", new ColumnInfo(SharePointMetaData.buildColumnRow("Tasks", "N", "10", 0, "bigint", false, false, null, "", "", "")).getNumericPrecision());
  }

  @Test
  public void tableAndProcedureRows() throws Exception {
    // A null schema falls back to SharePoint, and the view constant maps to the JDBC table type
    // VIEW.
    ColumnInfo t = SharePointMetaData.buildTableRow(null, "Tasks", TableType.ST_VIEW, "p");
    assertEquals("SharePoint", t.getValue("TABLE_SCHEM"));
    assertEquals("VIEW", t.getValue("TABLE_TYPE"));
    assertEquals("Tasks", SharePointMetaData.getTableName(t));
    // A null table type marks the row as a stored procedure.
    assertEquals("STORED_PROCEDURE", SharePointMetaData.buildTableRow("s", "x", null, null).getValue("TABLE_TYPE"));
    ColumnInfo p = SharePointMetaData.buildProcedureRow("GetItem");
    assertEquals("GetItem", p.getValue("ProcedureName"));
    // For a procedure row, the id is the procedure's name.
    assertEquals("GetItem", SharePointMetaData.getId(p));
  }

  @Test
  public void columnFilters() throws Exception {
    // Entries are separated by semicolons and columns within an entry by commas. A leading - marks
    // a column to remove, and the * entry becomes a STAR filter. The first three filters are
    // Title, Body with REMOVE, then the star entry.
    List<ColumnFilter> f = SharePointMetaData.parseFilters("Tasks=Title,-Body;*=*;Docs=x");
    assertEquals(3, f.size());
    assertEquals("Body", f.get(1).columnName);
    assertEquals(FilterAction.REMOVE, f.get(1).action);
    assertEquals(FilterAction.STAR, f.get(2).action);
    // Table names match without regard to case, and the * table matches any table, giving three
    // filters for tasks.
    assertEquals(3, SharePointMetaData.matchingFilters("Tasks=Title,-Body;*=*", "tasks").size());
    List<ColumnFilter> docs = SharePointMetaData.matchingFilters("Tasks=Title,-Body", "Docs");
    // No entry names Docs, so its list is empty.
    assertTrue(docs.isEmpty());
    // the first filter naming a column decides; "-" drops it
    List<ColumnFilter> tasks = SharePointMetaData.matchingFilters("Tasks=Title,-Body", "Tasks");
    assertTrue(SharePointMetaData.matchesFilters(tasks, input("Title")));
    assertFalse(SharePointMetaData.matchesFilters(tasks, input("Body")));
    // With no star filter, a column that no filter names is excluded.
    assertFalse(SharePointMetaData.matchesFilters(tasks, input("Other")));
    assertFalse(SharePointMetaData.matchesFilters(SharePointMetaData.parseFilters("Tasks=-Body;*=*"), input("Body")));
    // With *=* present, a column that no earlier entry names is admitted.
    assertTrue(SharePointMetaData.matchesFilters(SharePointMetaData.parseFilters("Tasks=-Body;*=*"), input("Other")));
    try {
      // An entry without = is rejected with ArrayIndexOutOfBoundsException.
      SharePointMetaData.parseFilters("Title");
      fail();
    } catch (ArrayIndexOutOfBoundsException expected) {
    }
  }

  /**
   * Filters match against a row's info:name value, so this builds a minimal row that carries only
   * that value.
   */
  private static ColumnInfo input(String name) throws Exception {
    ColumnInfo row = RowFactory.createRow();
    row.setValue("info:name", name);
    return row;
  }

  @Test
  public void schemaSources() throws Exception {
    SharePointScriptRegistry reg = SharePointScriptRegistry.forSharePoint();
    // Lists is described from script info, Tasks from column metadata, and a name with # from
    // data. With a registry that has no scripts, Tasks falls back to script info.
    assertEquals(SchemaSource.FROM_SCRIPTINFO, SharePointMetaData.resolveSchemaSource("", reg, "Lists"));
    assertEquals(SchemaSource.FROM_COLUMNS, SharePointMetaData.resolveSchemaSource("", reg, "Tasks"));
    assertEquals(SchemaSource.FROM_DATA, SharePointMetaData.resolveSchemaSource("", reg, "Lists#Deleted"));
    assertEquals(SchemaSource.FROM_SCRIPTINFO, SharePointMetaData.resolveSchemaSource("", SharePointScriptRegistry.forProvider("none"), "Tasks"));
  }

  @Test
  public void typesRowsAndColumnValidation() throws Exception {
    // Type names map without regard to case, so Integer and datetime both resolve.
    assertEquals(Types.INTEGER, SharePointMetaData.toJdbcType("Integer"));
    assertEquals(Types.TIMESTAMP, SharePointMetaData.toJdbcType("datetime"));
    assertEquals(Types.VARCHAR, SharePointMetaData.toJdbcType("string"));
    assertEquals("java.math.BigDecimal", SharePointMetaData.toJavaClassName(SharePointMetaData.toJdbcType("decimal")));
    assertEquals("java.lang.Object", SharePointMetaData.toJavaClassName(Types.BLOB));
    assertEquals("BIT", SharePointMetaData.toSqlTypeName(SharePointMetaData.toJdbcType("boolean")));
    // NUMERIC has no SQL type name in this mapping, so UNKNOWN is returned, just as BLOB falls
    // back to java.lang.Object.
    assertEquals("UNKNOWN", SharePointMetaData.toSqlTypeName(Types.NUMERIC));

    // Builds a one-row CachedRowSet in memory, with a text column and a null integer, so readRows
    // can be tested without a connection.
    CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
    RowSetMetaDataImpl md = new RowSetMetaDataImpl();
    md.setColumnCount(2);
    md.setColumnName(1, "Title");
    md.setColumnType(1, Types.VARCHAR);
    md.setColumnName(2, "Done");
    md.setColumnType(2, Types.INTEGER);
    rs.setMetaData(md);
    rs.moveToInsertRow();
    rs.updateString(1, "a");
    rs.updateNull(2);
    rs.insertRow();
    rs.moveToCurrentRow();
    // The cursor is moved before the first row so that readRows starts from the top.
    rs.beforeFirst();
    List<ColumnInfo> rows = SharePointMetaData.readRows(rs);
    assertEquals(1, rows.size());
    assertEquals("a", rows.get(0).getValue("Title"));
    // A SQL NULL is read as an empty string.
    assertEquals("", rows.get(0).getValue("Done"));

    // The second column name ends in * and acts as a prefix pattern.
    List<ColumnInfo> cols = Arrays.asList(SharePointMetaData.buildColumnRow("T", "Title", 0, "string", false, false), SharePointMetaData.buildColumnRow("T", "Doc*", 1, "string", false, false));
    // Matching ignores case and strips a table prefix, so T.title matches Title.
    SharePointMetaData.validateQueryColumn("T.title", cols, cols);
    // docid is not in the first list but matches Doc* in the second, so the second list is
    // searched as well and patterns apply there.
    SharePointMetaData.validateQueryColumn("docid", cols.subList(0, 1), cols);
    try {
      SharePointMetaData.validateQueryColumn("T.Nope", cols, cols);
      fail();
    } catch (QueryException e) {
      // The message names the column without its table prefix.
      assertEquals("Unrecognized column [Nope] in query.", e.getMessage());
    }
  }

  @Test
  public void multiValuedItemThroughRow() throws Exception {
    Item item = new Item();
    // putAttr adds a value rather than replacing one, so atom:link holds a and then b.
    item.putAttr("atom:link", "a");
    item.putAttr("atom:link", "b");
    item.putAttr("atom:link@href", "h1");
    RowImpl row = new RowImpl(item);
    assertEquals(2, row.getCount("atom:link"));
    assertEquals("a", row.getValue("atom:link"));
    // A #n suffix and getAttr with an index both count from 1, while getIndexedValue counts from
    // 0; all three pick b here.
    assertEquals("b", row.getValue("atom:link#2"));
    assertEquals("b", row.getIndexedValue("atom:link", 1));
    assertEquals("b", row.getAttr("atom:link", 2));
    // A bare # suffix counts all values, while #1 names a single value and counts 1.
    assertEquals(2, row.getCount("atom:link#"));
    assertEquals(1, row.getCount("atom:link#1"));
    // An index past the last value gives null.
    assertNull(row.getValue("atom:link#3"));
    // The @href name is kept apart from atom:link, and its #1 is its only value.
    assertEquals("h1", row.getValue("atom:link@href#1"));
    assertArrayEquals(new String[]{"atom:link", "atom:link@href"}, row.getNames());
    // findNames matches * wildcards, so only the name containing @ is returned.
    assertArrayEquals(new String[]{"atom:link@href"}, row.findNames("*@*"));
  }

  @Test
  public void itemWrites() throws Exception {
    Item item = new Item();
    RowImpl row = new RowImpl(item);
    // A bare # appends a new value and #1 then overwrites the first, so x,y becomes z,y.
    row.setValue("col#", "x");
    row.setValue("col#", "y");
    row.setValue("col#1", "z");
    assertEquals(Arrays.asList("z", "y"), item.getAttrs("col", false));
    // Setting a name without a suffix replaces all its values with one.
    row.setValue("col", "one");
    assertEquals(1, row.getCount("col"));
    assertEquals("one", row.getValue("COL"));
    assertEquals(1, item.hasAttr("Col", false));
    // Case handling is set on the row but also changes lookups on the item: with it off, Col no
    // longer finds col.
    row.setIgnoreCase(false);
    assertEquals(0, item.hasAttr("Col", false));
    row.setIgnoreCase(true);
    try {
      // Writing #5 when only one value exists is an error, not an append.
      row.setValue("col#5", "x");
      fail();
    } catch (QueryException expected) {
    }
    // The copy is taken before the removals below, so it still holds col afterwards.
    Item copy = Item.copy(item, false);
    row.setValue("other:a", "1");
    // removeAttr takes wildcard patterns, and * clears every name.
    row.removeAttr("other:*");
    assertEquals(0, row.getCount("other:a"));
    row.removeAttr("*");
    assertEquals(0, row.getNames().length);
    assertEquals("one", copy.getAttr("COL"));
    // After setEditable(false), writes throw and the row reports itself not updatable.
    row.setEditable(false);
    try {
      row.setValue("col", "x");
      fail();
    } catch (QueryException expected) {
    }
    assertFalse(row.isUpdatable());
  }

  @Test
  public void onlyUpdatableRowsServeAsOutput() throws Exception {
    ProcedureCaller caller = new ProcedureCaller(new Context(null, null));
    assertTrue(((RowImpl) caller.newItem()).isUpdatable());
    try {
      // A RowImpl built directly over a new Item is not updatable, so the caller refuses it as the
      // output item.
      caller.call("op", null, null, new RowImpl(new Item()));
      fail();
    } catch (QueryException e) {
      assertEquals("Input item cannot be used as an output item for another operation.", e.getMessage());
    }
  }

  @Test
  public void tempItemErrors() throws Exception {
    // TempItem throws QueryException naming _dyntemp for direct get and set. Its try and list
    // methods instead return false, null or empty.
    TempItem temp = new TempItem();
    try {
      temp.getAttr("a", false);
      fail();
    } catch (QueryException e) {
      assertEquals("getAttr operation is not supported by _dyntemp", e.getMessage());
    }
    try {
      new RowImpl(temp).setValue("a", "1");
      fail();
    } catch (QueryException e) {
      assertEquals("setAttr operation is not supported by _dyntemp", e.getMessage());
    }
    try {
      // Index 2 fails with an Invalid index message rather than the unsupported-operation message.
      temp.getAttrIndexed("a", false, 2);
      fail();
    } catch (QueryException e) {
      assertTrue(e.getMessage().startsWith("Invalid index"));
    }
    assertFalse(temp.trySetAttr("a", "1"));
    assertNull(temp.getAttrs("a", false));
    // setAttrs is accepted without error, but the value is not kept.
    temp.setAttrs("a", new Vector(Arrays.asList("1")));
    assertEquals(0, temp.getAttrList("a", false).size());
  }
}
