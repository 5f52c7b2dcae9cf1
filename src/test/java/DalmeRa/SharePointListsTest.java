/*
 * Exercises the SharePoint list scripts end to end against a site that start launches before each
 * test with an admin login. The connection Item built for that site is handed to run, which wires
 * a ScriptSession to a ResultListener, executes a named script or the inline PAGE text, and
 * returns the rows the script pushed. The helpers v and all read one column from those rows, and
 * fails captures the DataException a run throws. The tests cover the connection check, list and
 * column metadata, paging, add, get, update, delete and describe, and the errors for unknown lists
 * and bad values. Tests that change conn's attributes or list items rely on the fresh site and
 * connection made before each test.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import spstandin.SharePointStandIn;

public class SharePointListsTest {
	/**
	 * Inline script that sets the operation name to spsListItems and pushes each row that
	 * sharepointadoExecuteOperation outputs; because it begins with '<', run uses it as script
	 * text instead of looking it up by name.
	 */
	static final String PAGE = "<rsb:script><rsb:set attr=\"_input.operationname\" value=\"spsListItems\"/>"
			+ "<rsb:call op=\"sharepointadoExecuteOperation\" output=out><rsb:push item=out/></rsb:call></rsb:script>";
	SharePointStandIn site;
	/**
	 * Rebuilt in start for every test, so attributes a test sets on it, as
	 * sysTableColumnsOfACustomList does, never carry into the next test.
	 */
	Item conn;

	@Before
	public void start() throws Exception {
		// Port 0 is passed and the real port is read back through getPort when the URL is built;
		// the user and password here must match what connection sends.
		site = SharePointStandIn.start(0, "admin", "secret");
		conn = connection(site, "secret");
	}

	@After
	public void stop() {
		site.stop();
	}

	/**
	 * Builds the attributes the scripts read: a URL with a trailing slash on the site's port, the
	 * fixed admin user and the given password, so any other password yields a connection the site
	 * refuses.
	 */
	static Item connection(SharePointStandIn site, String password) throws Exception {
		Item c = new Item();
		c.setAttr("url", "http://127.0.0.1:" + site.getPort() + "/");
		c.setAttr("user", "admin");
		c.setAttr("password", password);
		c.setAttr("connectionobject", "test");
		return c;
	}

	/** Runs an embedded script (or script text) through the engine; params are name, value pairs. */
	static Vector run(Item conn, Item where, String script, String... params) throws Exception {
		// The ResultListener is attached before the script runs, and its getResults after pc.run
		// is the value returned.
		ScriptSession s = new ScriptSession(null, null, BuiltinFunctions.functions);
		ResultListener l = new ResultListener(s.getEngine(), false);
		s.setListener(l);
		// The handler answers only the names _connection and _where, in any case, and returns null
		// for every other name, so scripts reach the connection and the filter item through those
		// two names alone.
		s.setHandlers(new ScriptHandler[] { n -> n.equalsIgnoreCase("_connection") ? conn : n.equalsIgnoreCase("_where") ? where : null });
		Hashtable p = new Hashtable();
		// Params are read in pairs, so ("List","Tasks","Fields","Priority") gives List=Tasks and
		// Fields=Priority; an odd count overruns the array on the last name, and a null value
		// cannot go into the Hashtable.
		for (int i = 0; i < params.length; i += 2)
			p.put(params[i], params[i + 1]);
		s.setParameters(p);
		ScriptLoader pc = new ScriptLoader(null);
		// Text beginning with '<' is taken as the script itself; any other string is a script name
		// looked up in SharePointScriptRegistry.forSharePoint().
		String text = script.startsWith("<") ? script : SharePointScriptRegistry.forSharePoint().getScript(script);
		pc.prepare(null, "t.rsd", text, null, null);
		pc.run(s.getContext());
		return l.getResults();
	}

	Vector run(String script, String... params) throws Exception {
		return run(conn, null, script, params);
	}

	/**
	 * Rows are cast to ColumnInfo; the tests rely on getValue returning null for a column that a
	 * row lacks.
	 */
	static String v(Vector rows, int i, String name) throws Exception {
		return ((ColumnInfo) rows.get(i)).getValue(name);
	}

	/**
	 * Joins one column across every row with commas and no spaces, e.g. rows with ids 1, 2, 3 give
	 * "1,2,3"; an empty result gives the empty string.
	 */
	static String all(Vector rows, String name) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.size(); i++)
			b.append(i == 0 ? "" : ",").append(v(rows, i, name));
		return b.toString();
	}

	/**
	 * A run that completes throws AssertionError, and an exception of any other type passes
	 * straight out and fails the test.
	 */
	static DataException fails(Item conn, String script, String... params) throws Exception {
		try {
			run(conn, null, script, params);
		} catch (DataException e) {
			return e;
		}
		throw new AssertionError("no error");
	}

	@Test
	public void sysConnectChecksTheUserAndPassword() throws Exception {
		// A good login returns no rows at all, while a wrong password surfaces as a DataException
		// with code connectionError rather than as an empty result.
		assertEquals(0, run("SYS_CONNECT.RSD").size());
		DataException e = fails(connection(site, "wrong"), "SYS_CONNECT.RSD");
		assertEquals("connectionError", e.getCode());
	}

	@Test
	public void listsFilterOnTitleMaskAndTemplate() throws Exception {
		// The Title value "ta*" acts as a wildcard mask that matches only Tasks; rows name their
		// columns in lower case, such as title and itemcount.
		Vector rows = run("LISTS.RSD", "@x-http-method", "GET", "Title", "ta*");
		assertEquals("Tasks", all(rows, "title"));
		assertEquals("GenericList", v(rows, 0, "basetemplate"));
		assertEquals("3", v(rows, 0, "itemcount"));
		assertEquals("Documents", all(run("LISTS.RSD", "@x-http-method", "GET", "BaseTemplate", "DocumentLibrary"), "title"));
	}

	@Test
	public void sysTablesGiveInternalNamesAndTemplates() throws Exception {
		Vector rows = run("SYS_TABLES.RSD");
		// Documents comes third, and its internal name, Shared Documents, differs from its title.
		assertEquals("Categories,Tasks,Documents", all(rows, "TableName"));
		assertEquals("Shared Documents", v(rows, 2, "InternalTableName"));
		assertEquals("DocumentLibrary", v(rows, 2, "BaseTemplate"));
	}

	@Test
	public void sysTableColumnsOfACustomList() throws Exception {
		Vector rows = run("SYS_TABLECOLUMNS.RSD", "TableName", "Tasks");
		String names = all(rows, "ColumnName");
		// ID comes first and is the key; each lookup column such as AssignedTo is followed by its
		// own _ID column, and hidden fields such as Secret and _UIVersionString are left out by
		// default.
		assertTrue(names, names.startsWith("ID,Title,"));
		assertEquals("true", v(rows, 0, "IsKey"));
		assertTrue(names, names.contains(",AssignedTo,AssignedTo_ID,Category,Category_ID,Cost,Region,Region_ID"));
		assertFalse(names, names.contains("Secret") || names.contains("_UIVersionString"));
		// The index assumes that Cost, Region and Region_ID are the last three names, so with 20
		// names Cost sits at index 17.
		int cost = names.split(",").length - 3;
		assertEquals("double", v(rows, cost, "SystemDataType"));
		assertEquals("Calculated(Number)", v(rows, cost, "DataSourceDataType"));
		// the base type's columns, their _ID columns too, are marked so; a custom column is not
		int author = java.util.Arrays.asList(names.split(",")).indexOf("Author_ID");
		assertEquals("true,true,false", v(rows, 1, "frombasetype") + "," + v(rows, author, "frombasetype") + "," + v(rows, cost, "frombasetype"));

		// The attributes are read on every run, so after these settings lookups yield only their
		// _ID columns and hidden columns such as Secret appear; the table name "tasks" also
		// matches the list regardless of case.
		conn.setAttr("getlookupfields", "false");
		conn.setAttr("showhiddencolumns", "true");
		names = all(run("SYS_TABLECOLUMNS.RSD", "TableName", "tasks"), "ColumnName");
		assertTrue(names, names.contains(",AssignedTo_ID,") && names.contains(",Category_ID,") && names.contains("Secret"));
		assertFalse(names, names.contains(",Category,") || names.contains(",AssignedTo,"));
	}

	@Test
	public void listItemsWithFieldsAndACamlFilter() throws Exception {
		// Fields limits the extra columns to Priority, so Hours comes back null while built-in
		// columns such as createdby remain; the CAML Where keeps only items whose Priority is
		// greater than 1.
		Vector rows = run("LISTITEMS.RSB", "List", "Tasks", "Fields", "Priority",
				"CAMLQuery", "<Where><Gt><FieldRef Name='Priority'/><Value Type='Number'>1</Value></Gt></Where>");
		assertEquals("Order disks,Write report", all(rows, "title"));
		assertEquals("2,3", all(rows, "Priority"));
		assertEquals("Site Admin", v(rows, 0, "createdby"));
		assertNull(v(rows, 0, "Hours"));
	}

	@Test
	public void listItemsPageWithMaxResults() throws Exception {
		// With maxresults 2 the first page holds ids 1 and 2, and its last row carries a two-line
		// sps:NextPage value; passing that value back as nextpage returns the remaining item 3,
		// whose row has no NextPage.
		Vector rows = run(PAGE, "list", "Tasks", "maxresults", "2");
		assertEquals("1,2", all(rows, "sps:id"));
		String next = v(rows, 1, "sps:NextPage");
		assertEquals("Paged=TRUE&p_ID=2\n2", next);
		rows = run(PAGE, "list", "Tasks", "maxresults", "2", "nextpage", next);
		assertEquals("3", all(rows, "sps:id"));
		assertNull(v(rows, 0, "sps:NextPage"));
	}

	@Test
	public void addItemThenGetItem() throws Exception {
		// ColumnName and ColumnValue are parallel comma lists; the new item gets id 4 after the
		// three existing tasks, and the boolean true reads back as 1.
		Vector rows = run("ADDITEM.RSB", "List", "Tasks", "ColumnName", "Title,Priority,Done", "ColumnValue", "Buy cables,4,true");
		assertEquals("4", v(rows, 0, "id"));
		assertEquals("true", v(rows, 0, "result"));
		rows = run("GETITEM.RSB", "List", "Tasks", "ItemId", "4", "Columns", "Title,Priority,Done");
		assertEquals("Buy cables", v(rows, 0, "Title"));
		assertEquals("4", v(rows, 0, "Priority"));
		assertEquals("1", v(rows, 0, "Done"));
		assertEquals("false", v(rows, 0, "isfolder"));
	}

	@Test
	public void updateItemChangesOnlyTheNamedColumns() throws Exception {
		// Only Hours is named, so Title keeps its value, and Cost, a calculated column, reads 6.0
		// once Hours is 6.
		run("UPDATEITEM.RSB", "List", "Tasks", "ItemID", "2", "ColumnName", "Hours", "ColumnValue", "6");
		Vector rows = run("GETITEM.RSB", "List", "Tasks", "ItemId", "2", "Columns", "Title,Hours,Cost");
		assertEquals("6", v(rows, 0, "Hours"));
		assertEquals("Install editor", v(rows, 0, "Title"));
		assertEquals("6.0", v(rows, 0, "Cost"));
	}

	@Test
	public void deleteItemRemovesIt() throws Exception {
		// DELETEITEM returns the id it removed, and a later GETITEM for that id fails with a "does
		// not exist" message.
		assertEquals("3", v(run("DELETEITEM.RSB", "List", "Tasks", "ItemID", "3"), 0, "id"));
		assertTrue(fails(conn, "GETITEM.RSB", "List", "Tasks", "ItemId", "3").getMessage().contains("does not exist"));
	}

	@Test
	public void describeListGivesEveryField() throws Exception {
		// DESCRIBELIST returns a single row whose values are indexed lists with one entry per
		// field, so equal counts for name and type mean every field has both.
		ColumnInfo row = (ColumnInfo) run("DESCRIBELIST.RSB", "List", "Tasks").get(0);
		assertEquals(row.getCount("name"), row.getCount("type"));
		assertEquals("Title", row.getIndexedValue("name", 1));
		assertEquals("true", row.getIndexedValue("isrequired", 1));
		assertEquals("Created By", row.getIndexedValue("displayname", 5));
	}

	@Test
	public void unknownListsAndBadValuesAreErrors() throws Exception {
		// An unknown list gives code 500; a non-number for Priority, and a value list shorter than
		// its name list, are each rejected with a message that names the problem.
		DataException e = fails(conn, "LISTITEMS.RSB", "List", "Nope");
		assertEquals("500", e.getCode());
		assertTrue(e.getMessage().contains("List does not exist"));
		assertTrue(fails(conn, "ADDITEM.RSB", "List", "Tasks", "ColumnName", "Title,Priority", "ColumnValue", "x,high").getMessage().contains("Invalid number"));
		assertTrue(fails(conn, "ADDITEM.RSB", "List", "Tasks", "ColumnName", "Title,Priority", "ColumnValue", "x").getMessage().contains("as many entries"));
	}
}
