/*
 * Tests the SQL layer over SharePoint lists: SqlQuery parses statements,
 * SharePointHelper.executeQuery runs them on an open SharePointConnection, and the results are
 * read back as result sets. Each test gets a new site from start because several tests write to
 * it, and readsEveryPage starts a further site of its own. The helpers open a connection, run SQL
 * with name/value parameter pairs, collect one column, build an in-memory row, and evaluate a
 * WHERE clause against that row without touching any site. The tests cover selects with functions,
 * user and group deletes, writes and SCOPE_IDENTITY, paging, the statement operation, query state,
 * cursors and column mapping, parsing, comparison logic and error codes.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import spstandin.SharePointStandIn;

public class SqlTest {

  /**
   * Static, but reassigned before every test, so each test sees only its own site and URL.
   */
  static SharePointStandIn site;
  static String url;

  // A new site for each test, since the tests write to it.
  @Before
  public void start() throws Exception {
    site = SharePointStandIn.start(0, "admin", "secret");
    url = "http://127.0.0.1:" + site.getPort() + "/";
  }

  @After
  public void stop() {
    site.stop();
  }

  /**
   * The credentials match the ones start gives the site; open is called before the connection is
   * returned.
   */
  static SharePointConnection open(String siteUrl) throws Exception {
    SharePointConnection c = new SharePointConnection();
    c.setProperty("url", siteUrl);
    c.setProperty("user", "admin");
    c.setProperty("password", "secret");
    c.open();
    return c;
  }

  static DataResultSet run(SharePointConnection c, String sql, String... params) throws Exception {
    List<QueryParameter> p = new ArrayList<QueryParameter>();
    // The pairs become QueryParameter objects; tests pass names both with and without @, e.g. "t"
    // for @t and "@p" for @p.
    for( int i = 0; i < params.length; i += 2 )
      p.add(new QueryParameter(params[i], params[i + 1]));
    return SharePointHelper.executeQuery(c, sql, p, 1);
  }

  static List<String> column(ResultSet rs, String name) throws Exception {
    List<String> values = new ArrayList<String>();
    // Reads rs to its end, so the result set has no rows left afterwards.
    while( rs.next() )
      values.add(rs.getString(name));
    return values;
  }

  static ColumnInfo row(String... nameValues) throws Exception {
    // Repeating a name adds another value under it, which rowCursorAndColumnMapper uses for Tags#.
    RowImpl row = new RowImpl(new Item());
    for( int i = 0; i < nameValues.length; i += 2 )
      row.setValue(nameValues[i], nameValues[i + 1]);
    return row;
  }

  static boolean where(String condition, ColumnInfo row) throws Exception {
    // Wraps the condition in a SELECT and evaluates its criteria against the row, with an
    // EvaluationContext nested in an empty one, so no connection is involved.
    return SqlQuery.parse("SELECT * FROM T WHERE " + condition).getSelect().criteria.matches(new EvaluationContext(new EvaluationContext(), row));
  }

  @Test
  public void selectFromListsAndACustomList() throws Exception {
    SharePointConnection c = open(url);
    // @t binds GenericList and LIKE 'T%' needs a leading T, which leaves only Tasks.
    assertEquals(Arrays.asList("Tasks"), column(run(c, "SELECT ID, Title FROM Lists WHERE BaseTemplate = @t AND Title LIKE 'T%'", "t", "GenericList"), "Title"));
    // Priority >= 2 keeps two tasks; the first has a due date and the second has none, so ISNULL
    // gives 'none' there, and SUBSTRING counts from 1, so (Title, 1, 5) takes "Order".
    DataResultSet rs = run(c, "SELECT t.Title AS name, ABS(Priority) AS a, CEILING(Hours) AS ce, REPLACE(Title, ' ', '_') AS r, SUBSTRING(Title, 1, 5) AS s,"
        + " ISNULL(DueDate, 'none') AS due, SYSDATETIME() AS now, 'fixed' AS k FROM Tasks t WHERE Priority >= @p", "@p", "2");
    assertTrue(rs.next());
    assertEquals("Order disks", rs.getString("name"));
    assertEquals(2.0, rs.getDouble("a"), 0);
    assertEquals(4, rs.getInt("ce"));
    assertEquals("Order_disks", rs.getString("r"));
    assertEquals("Order", rs.getString("s"));
    assertEquals("2026-12-20 00:00:00", rs.getString("due"));
    assertNotNull(rs.getTimestamp("now"));
    assertEquals("fixed", rs.getString("k"));
    assertTrue(rs.next());
    assertEquals("none", rs.getString("due"));
    assertFalse(rs.next());
    assertEquals(22, run(c, "SELECT * FROM Tasks").getColumnCount());
    String[][] bad = { { "SELECT Nope FROM Tasks", "Unrecognized column [Nope]" }, { "SELECT * FROM NoSuchList", "does not exist" },
        { "SELECT ID FROM Tasks WHERE Colour = 'red'", "Unrecognized column [Colour]" }, { "INSERT INTO Tasks (Titel, Hours) VALUES ('x', 1)", "Unrecognized column [Titel]" },
        { "UPDATE Tasks SET Hourz = 5 WHERE ID = 1", "Unrecognized column [Hourz]" } };
    // Each bad statement must throw a QueryException whose message contains the expected text,
    // covering unknown columns in the select list, WHERE, INSERT and UPDATE, and an unknown table.
    for( String[] b : bad ) {
      try {
        run(c, b[0]);
        fail(b[0]);
      }
      catch( QueryException ex ) {
        assertTrue(ex.getMessage(), ex.getMessage().contains(b[1]));
      }
    }
    assertEquals(Arrays.asList("4", "2", "8"), column(run(c, "SELECT Hours FROM Tasks"), "Hours"));
    // A table's inputs pass in the WHERE.
    run(c, "SELECT Name FROM Attachments WHERE List = 'Tasks' AND ItemId = '1'");
    assertEquals(Arrays.asList("All Items"), column(run(c, "SELECT Name FROM Views WHERE List = 'Tasks'"), "Name"));
  }

  @Test
  public void deleteFromUsersByGroupRoleOrLogin() throws Exception {
    SharePointConnection c = open(url);
    // The first insert puts a login into a group, and the second gives the same login a role.
    run(c, "INSERT INTO Users (LoginName, Name, [Group]) VALUES ('bob', 'Bob', 'Site Members')");
    run(c, "INSERT INTO Users (LoginName, [Role]) VALUES ('bob', 'Read')");
    // A delete with a Group condition removes only that membership and leaves the role; deleting
    // by LoginName alone then removes the user entirely.
    run(c, "DELETE FROM Users WHERE LoginName = 'bob' AND [Group] = 'Site Members'");
    assertEquals(Arrays.asList("jdoe"), column(run(c, "SELECT LoginName FROM Users WHERE [Group] = 'Site Members'"), "LoginName"));
    assertEquals(Arrays.asList("bob"), column(run(c, "SELECT LoginName FROM Users WHERE [Role] = 'Read'"), "LoginName"));
    run(c, "DELETE FROM Users WHERE LoginName = 'bob' AND [Role] = 'Read'");
    assertEquals(Arrays.asList(), column(run(c, "SELECT LoginName FROM Users WHERE [Role] = 'Read'"), "LoginName"));
    assertEquals(Arrays.asList("bob"), column(run(c, "SELECT LoginName FROM Users WHERE LoginName = 'bob'"), "LoginName"));
    run(c, "DELETE FROM Users WHERE LoginName = 'bob'");
    assertEquals(Arrays.asList(), column(run(c, "SELECT LoginName FROM Users WHERE LoginName = 'bob'"), "LoginName"));
  }

  @Test
  public void writesToACustomList() throws Exception {
    SharePointConnection c = open(url);
    // Parameter t binds @t, and the single new item gets ID 3 after the two existing categories.
    UpdateResultSet insert = (UpdateResultSet) run(c, "INSERT INTO Categories (Title) VALUES (@t)", "t", "Tools");
    assertEquals(1, insert.getAffectedRows());
    String id = column(run(c, "SELECT SCOPE_IDENTITY() AS id"), "id").get(0);
    assertEquals("3", id);
    assertEquals(1, ( (UpdateResultSet) run(c, "UPDATE Categories SET Title = 'Tooling' WHERE ID = @id", "id", id) ).getAffectedRows());
    assertEquals(1, ( (UpdateResultSet) run(c, "UPSERT INTO Categories (ID, Title) VALUES (1, 'Hard')") ).getAffectedRows());
    // SCOPE_IDENTITY is the last inserted ID, kept while other statements run.
    assertEquals(Arrays.asList("3"), column(run(c, "SELECT SCOPE_IDENTITY() AS id"), "id"));
    // UPSERT without an ID inserts item 4, and INSERT ... SELECT copies the titles of items 1 and
    // 2 as items 5 and 6, which leaves SCOPE_IDENTITY at 6.
    run(c, "UPSERT INTO Categories (Title) VALUES ('Misc')");
    run(c, "INSERT INTO Categories (Title) SELECT Title FROM Categories WHERE ID <= 2");
    assertEquals(Arrays.asList("6"), column(run(c, "SELECT SCOPE_IDENTITY() AS id"), "id"));
    assertEquals(Arrays.asList("Hard", "Software", "Tooling", "Misc", "Hard", "Software"), column(run(c, "SELECT Title FROM Categories"), "Title"));
    // Deleting IDs 3 to 6 affects four rows, and SCOPE_IDENTITY stays at 6 afterwards.
    assertEquals(4, ( (UpdateResultSet) run(c, "DELETE FROM Categories WHERE ID > 2") ).getAffectedRows());
    assertEquals(Arrays.asList("6"), column(run(c, "SELECT SCOPE_IDENTITY() AS id"), "id"));
    assertEquals(Arrays.asList("1", "2"), column(run(c, "SELECT ID FROM Categories"), "ID"));
    // NULL clears a field as '' does.
    run(c, "UPDATE Tasks SET DueDate = NULL, AssignedTo = NULL WHERE ID = 1");
    DataResultSet rs = run(c, "SELECT DueDate, AssignedTo FROM Tasks WHERE ID = 1");
    assertTrue(rs.next());
    assertTrue(BooleanParser.isEmpty(rs.getString("DueDate")) && BooleanParser.isEmpty(rs.getString("AssignedTo")));
  }

  @Test
  public void readsEveryPage() throws Exception {
    // A site of its own whose Categories list gets 100 more items (one batch): two pages of 100.
    SharePointStandIn big = SharePointStandIn.start(0, "admin", "secret");
    try {
      String bigUrl = "http://127.0.0.1:" + big.getPort() + "/";
      ListsClient client = new ListsClient();
      // ListsClient is configured with name=value strings for URL, user and password.
      client.config("URL=" + bigUrl);
      client.config("User=admin");
      client.config("Password=secret");
      StringBuilder batch = new StringBuilder();
      for( int i = 1; i <= 100; i++ )
        batch.append(ListsClient.method(i, "New", "Title", "c" + i));
      client.updateListItems("Categories", null, batch.toString());
      // The list now holds 102 items, and excluding ID 2 leaves 101, more than one page of 100;
      // nextPage is set, and column still returns all 101 IDs ending at 102, so next() carries on
      // into the following page.
      DataResultSet rs = run(open(bigUrl), "SELECT ID FROM Categories WHERE ID <> 2");
      assertNotNull(rs.nextPage);
      List<String> ids = column(rs, "ID");
      assertEquals(101, ids.size());
      assertEquals("102", ids.get(100));
    }
    finally {
      big.stop();
    }
  }

  @Test
  public void executeStatementThroughTheOperation() throws Exception {
    SharePointConnection c = open(url);
    ScriptSession session = new ScriptSession(null, null, BuiltinFunctions.functions);
    // ConnectionHandler hands the session the open connection, and the engine is cast to
    // ProcedureCaller so an operation can be called directly.
    session.setHandlers(new ScriptHandler[] { new ConnectionHandler(c) });
    ProcedureCaller caller = (ProcedureCaller) session.getEngine();
    List<ColumnInfo> out = new ArrayList<ColumnInfo>();
    // The operation runs the query named in the row passed to call, binds the row's other @ names
    // as parameters, and hands each result row to the out::add consumer.
    Operation statement = x -> StatementExecutor.executeStatement(caller.getContext(), x, null);
    caller.call(statement,
        row("query", "UPDATE Tasks SET Hours = @h WHERE ID = @id", "@id", "3", "@h", "8"), out::add);
    // An UPDATE reports rows 1 together with the updated item's fields, and an INSERT reports the
    // new ID 4.
    assertEquals("1", out.get(0).getValue("rows"));
    assertEquals("Write report", out.get(0).getValue("Title"));
    caller.call(statement, row("query", "INSERT INTO Tasks (Title) VALUES ('New')"), out::add);
    assertEquals("1", out.get(1).getValue("rows"));
    assertEquals("4", out.get(1).getValue("ID"));
    // A SELECT writes nothing: no row of the INSERT before it.
    caller.call(statement, row("query", "SELECT ID FROM Tasks"), out::add);
    assertEquals("0", out.get(2).getValue("rows"));
    assertNull(out.get(2).getValue("ID"));
  }

  @Test
  public void openConnectionGivesTheQueryStateWithColumns() throws Exception {
    // openConnection takes a cache directory, the query and a semicolon-separated connection
    // string; the QueryState holds the parsed query and each table's column rows under a
    // lower-case table name.
    QueryState state = (QueryState) SharePointConnection.openConnection(Files.createTempDirectory("sqlcache").toString(), "SELECT Title FROM Tasks",
        "url=" + url + ";user=admin;password=secret");
    assertEquals("Title", state.getQuery().getSelect().columns.get(0).name);
    assertEquals("ID", state.tableColumns.get("tasks").get(0).getValue("columnname"));
  }

  @Test
  public void rowCursorAndColumnMapper() throws Exception {
    SharePointConnection c = open(url);
    List<ColumnInfo> rows = Arrays.asList(row("Title", "a", "Tags#", "x", "Tags#", "y"), row("Title", "b"));
    // The repeated Tags# values come out as numbered columns, the second as Tags#2, while
    // cursor.getValue joins them with ';' after each value, giving "x;y;".
    RowCursor cursor = new RowCursor("Tasks", new ArrayList<String>(), rows, c);
    DataResultSet rs = cursor.getResultSet();
    assertEquals("Tags#2", rs.getColumnName(4));
    assertTrue(rs.next());
    assertEquals("y", rs.getString("Tags#2"));
    assertTrue(cursor.next());
    assertEquals("x;y;", cursor.getValue(1));

    SqlQuery q = SqlQuery.parse("SELECT Title AS t, ABS(Priority) AS a, 'x' AS k FROM Tasks");
    c.loadQueryMetadata(q);
    Hashtable<String, List<DataRow>> tables = new Hashtable<String, List<DataRow>>();
    // The Tasks column schema is stored under the lower-case key tasks.
    tables.put("tasks", new ArrayList<DataRow>(c.getColumnSchema("Tasks", QueryRunner.SchemaType.ADO_NET_SCHEMA)));
    ColumnDescriptor[] wanted = { new ColumnDescriptor("COLUMN_NAME", 0, 0), new ColumnDescriptor("TYPE_NAME", 0, 0) };
    // The mapper gives one row per selected column, named by its alias: ABS(Priority) is typed
    // double, a qualified T.Title is named Title, and an unknown column fails with code 400.
    ColumnMapper mapper = new ColumnMapper(wanted, tables, q.getSelect(), c);
    assertEquals("[t, a, k]", "[" + mapper.rows.get(0).get("COLUMN_NAME") + ", " + mapper.rows.get(1).get("COLUMN_NAME") + ", " + mapper.rows.get(2).get("COLUMN_NAME") + "]");
    assertEquals("double", mapper.rows.get(1).get("TYPE_NAME"));
    mapper = new ColumnMapper(wanted, tables, SqlQuery.parse("SELECT T.Title FROM Tasks T").getSelect(), c);
    assertEquals("Title", mapper.rows.get(0).get("COLUMN_NAME"));
    try {
      new ColumnMapper(wanted, tables, SqlQuery.parse("SELECT Nope FROM Tasks").getSelect(), c);
      fail();
    }
    catch( QueryException ex ) {
      assertEquals("400", ex.getCode());
    }
  }

  @Test
  public void parsesWriteStatements() throws Exception {
    // Bracketed names keep their spaces; SET Notes = NULL becomes an empty value, and the ID
    // equality in the WHERE is taken as an input while Title <> 'x' is not.
    SqlQuery q = SqlQuery.parse("UPDATE [My List] SET Title = 'Done', Notes = NULL WHERE ID = @id AND Title <> 'x'");
    q.setParameters(Arrays.asList(new QueryParameter("@id", "7")));
    BaseStatement update = q.getWriteStatement();
    assertEquals("My List", update.tableName);
    assertEquals("", update.getValues(new EvaluationContext()).get("Notes"));
    assertEquals("{ID=7}", update.criteria.getInputs(new EvaluationContext()).toString());
    assertTrue(SqlQuery.parse("UPSERT INTO T (ID) VALUES (3)").getWriteStatement() instanceof UpsertOperation);
    assertEquals("T", SqlQuery.parse("INSERT INTO A (x) SELECT x FROM T WHERE y > 2").getWriteStatement().selectSource.tableName);
    // A column definition carries key, identity, size, nullability and default, and the bit type
    // maps to boolean.
    TableDefinition t = SqlQuery.parse("CREATE TABLE T (ID int IDENTITY(1,1) PRIMARY KEY, Name varchar(25) NOT NULL, Done bit DEFAULT 0)").getTableDefinition();
    assertTrue(t.columns.get(0).isKey && t.columns.get(0).autoIncrement);
    assertEquals(25, t.columns.get(1).columnSize);
    assertFalse(t.columns.get(1).isNullable);
    assertEquals("0", t.columns.get(2).defaultValue);
    assertEquals("boolean", t.columns.get(2).getRsbDataType());
  }

  @Test
  public void comparisonsAndReduction() throws Exception {
    ColumnInfo r = row("N", "10", "S", "abc");
    // Numbers compare numerically (10 = 10.0), text compares without regard to case ('abc' =
    // 'ABC'), _ in LIKE matches exactly one character, and a missing column counts as NULL.
    for( String w : new String[] { "N > 9.5", "N = 10.0", "S = 'ABC'", "S LIKE 'a_c'", "S NOT LIKE 'b%'", "N IN (1, 10)", "Missing IS NULL", "N > -10", "NOT (N < 5 OR S = 'x')" } )
      assertTrue(w, where(w, r));
    // A missing column is neither equal to '' nor unequal to 'a', and a LIKE pattern without
    // wildcards has to match the whole value.
    for( String w : new String[] { "N > 9 AND S < 'abb'", "Missing = ''", "Missing <> 'a'", "S LIKE 'a'", "S NOT IN ('abc')" } )
      assertFalse(w, where(w, r));
    EvaluationContext noRow = new EvaluationContext();
    // Without a row, the constant parts are reduced: a false AND or a true OR settles the whole
    // result, otherwise the true constant drops away and the remaining S = 'abc' criterion is
    // returned.
    assertEquals(Boolean.FALSE, SqlQuery.parse("SELECT * FROM T WHERE 1 = 2 AND S = 'a'").getSelect().criteria.evaluate(noRow));
    assertEquals(Boolean.TRUE, SqlQuery.parse("SELECT * FROM T WHERE 1 = 1 OR S = 'a'").getSelect().criteria.evaluate(noRow));
    Criteria reduced = (Criteria) SqlQuery.parse("SELECT * FROM T WHERE 'a' = 'A' AND S = 'abc'").getSelect().criteria.evaluate(noRow);
    assertEquals("=", reduced.operator);
  }

  @Test
  public void errors() throws Exception {
    // Every malformed statement, the unsupported DROP among them, fails at parse time with code
    // parse.
    for( String sql : new String[] { "SELECT FROM T", "SELECT a FROM T WHERE", "SELECT a FROM T WHERE a = 'x", "DROP TABLE T", "INSERT INTO T (a, b) VALUES (1)", "SELECT a FROM T junk more", "UPDATE T SET a" } ) {
      try {
        SqlQuery.parse(sql);
        fail(sql);
      }
      catch( QueryException ex ) {
        assertEquals(sql, "parse", ex.getCode());
      }
    }
    // These conditions parse but fail at evaluation (an unknown function, SUBSTRING with two
    // arguments, an unbound parameter), each with a DataException naming the problem.
    for( String sql : new String[] { "NOSUCH(a) = 1", "SUBSTRING(a, 1) = 'x'", "a = @missing" } ) {
      try {
        where(sql, row("a", "1"));
        fail(sql);
      }
      catch( DataException ex ) {
        assertTrue(ex.getMessage(), ex.getMessage().matches(".*(NOSUCH|three parameters|@missing).*"));
      }
    }
  }
}
