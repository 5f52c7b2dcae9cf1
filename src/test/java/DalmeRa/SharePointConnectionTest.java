/*
 * Checks SharePointConnection from open to close. It covers properties and runtime settings files,
 * logging, the connection limit, and table, view and procedure metadata from both embedded schemas
 * and scripts in a Location folder. It also covers SQL run through executeRuntime against a table
 * script, transaction calls, the replication change log and the connection string. Tests that need
 * a site start a SharePointStandIn server, connect to the port it reports through onSite, and stop
 * it in a finally block. Each test opens its own connection and closes it. The connection limit
 * test also restores ConnectionRegistry's limit, because that setting outlives any one connection.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import spstandin.SharePointStandIn;

public class SharePointConnectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * HELLO requires a Name input and pushes one row whose Greeting is "Hello " plus that name. It
	 * is written both as a procedure (.rsb) and, having no method sections, as a view (.rsd).
	 */
	static final String HELLO = "<rsb:script><rsb:info title=\"Hello\" description=\"Greets.\">"
			+ "<input name=\"Name\" required=\"true\"/><output name=\"Greeting\"/></rsb:info>"
			+ "<rsb:set attr=\"out.Greeting\" value=\"Hello [_input.Name]\"/><rsb:push item=\"out\"/></rsb:script>";

	static SharePointConnection open(String props) throws Exception {
		// Properties are applied before open, so settings such as MaxConnections or Location take
		// effect while opening.
		SharePointConnection c = new SharePointConnection();
		c.applyPropertyString(props);
		c.open();
		return c;
	}

	/**
	 * Values come out in row order, and a missing value stays null, which is why expected lists
	 * can read "[x, null]".
	 */
	static List<String> names(List<ColumnInfo> rows, String column) throws Exception {
		List<String> result = new ArrayList<String>();
		for (ColumnInfo r : rows)
			result.add(r.getValue(column));
		return result;
	}

	@Test
	public void opensWithOtherAndRuntimeSettingsLogsAndCloses() throws Exception {
		File log = new File(tmp.getRoot(), "log.txt");
		File settings = tmp.newFile("runtime.txt");
		// The leading spaces, the CRLF line end and the spaced name "Pseudo Columns" check three
		// things. Lines are trimmed, names match their property regardless of spaces and case, and
		// only the first '=' splits, so the value stays "*=*".
		Files.write(settings.toPath(), "  ReadOnly=true\r\nPseudo Columns=*=*\n".getBytes());
		SharePointConnection c = new SharePointConnection();
		// Other carries further settings as name=value pairs separated by semicolons: here a log
		// file and verbosity 1.
		c.setProperty("Other", "LogFile=" + log + ";Verbosity=1");
		c.setProperty("RuntimeSettings", settings.getPath());
		c.open();
		assertTrue(c.isConnected());
		assertEquals("true", c.getProperty("readonly"));
		assertEquals("*=*", c.getPseudoColumns());
		c.getColumnSchema("Lists", QueryRunner.SchemaType.ADO_NET_SCHEMA);
		c.close();
		assertFalse(c.isConnected());
		String text = new String(Files.readAllBytes(log.toPath()));
		// Passing the whole log as the message shows its text when an expected line is missing.
		assertTrue(text, text.contains("Opened SharePoint connection") && text.contains("Executed column schema query: [Lists]") && text.contains("Closed"));
		// Verbosity 1 leaves out the level-5 cache lines.
		assertFalse(text.contains("Caching"));
		// Verbosity 5 logs the cache lines, without the password; an empty last result logs nothing.
		log.delete();
		c = new SharePointConnection();
		c.setProperty("Password", "hush1");
		c.setProperty("Other", "LogFile=" + log + ";Verbosity=5");
		c.open();
		c.getColumnSchema("Lists", QueryRunner.SchemaType.ADO_NET_SCHEMA);
		c.setLastResults("k", new ArrayList<ColumnInfo>());
		assertTrue(c.getLastResults("k").isEmpty());
		c.close();
		text = new String(Files.readAllBytes(log.toPath()));
		// The password was set on this connection, yet the level-5 log must not contain it.
		assertTrue(text, text.contains("Caching") && !text.contains("hush1"));
		c = new SharePointConnection();
		// A RuntimeSettings path naming a file that does not exist makes open fail rather than
		// skipping the setting.
		c.setProperty("RuntimeSettings", new File(tmp.getRoot(), "none.txt").getPath());
		try {
			c.open();
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("does not exist"));
		}
	}

	@Test
	public void maxConnectionsRefusesOneTooMany() throws Exception {
		// This first connection stays open, so a limit of 1 is already reached when the second one
		// opens.
		SharePointConnection a = open("");
		try {
			open("MaxConnections=1");
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("Too many open connections"));
		} finally {
			a.close();
			// The limit lives in ConnectionRegistry rather than in the connection. It is put back
			// to 255 here, or later opens in the same run would be refused.
			ConnectionRegistry.setMaxConnections(255);
		}
		try {
			// A non-integer MaxConnections is rejected at open.
			open("MaxConnections=many");
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("requires an integer"));
		}
	}

	static SharePointConnection onSite(SharePointStandIn site, String password) throws Exception {
		// The URL points at the server's reported port. User and password travel in the same
		// property string.
		return open("URL=http://127.0.0.1:" + site.getPort() + "/;User=admin;Password=" + password);
	}

	@Test
	public void siteTablesColumnsTestAndAddItem() throws Exception {
		SharePointStandIn site = SharePointStandIn.start(0, "admin", "secret");
		try {
			SharePointConnection c = onSite(site, "secret");
			c.testConnection();
			// Tables and views come back sorted by name. Tasks is a table, and getViews("Tasks")
			// returns nothing.
			assertEquals("[Attachments, Categories, Documents, Groups, Roles, Tasks, Users, Views]", names(c.getTables(null), "TABLE_NAME").toString());
			assertEquals("[FileVersions, GetValidTerms, Lists]", names(c.getViews(null), "TABLE_NAME").toString());
			// The name filter ignores case: "tasks" finds Tasks.
			assertEquals("[Tasks]", names(c.getTables("tasks"), "TABLE_NAME").toString());
			assertEquals("[]", names(c.getViews("Tasks"), "TABLE_NAME").toString());
			List<String> cols = names(c.getColumnSchema("Tasks", QueryRunner.SchemaType.ADO_NET_SCHEMA), "COLUMN_NAME");
			// The column schema includes Priority but leaves out the site's Secret field.
			assertTrue(cols.toString(), cols.contains("Priority") && !cols.contains("Secret"));
			assertEquals("[ID]", names(c.getKeyColumns("Tasks", QueryRunner.SchemaType.ADO_NET_SCHEMA), "ColumnName").toString());
			Hashtable p = new Hashtable();
			p.put("List", "Tasks");
			// ColumnName and ColumnValue are parallel comma lists paired by position: Title gets
			// "New one" and Hours gets 5.
			p.put("ColumnName", "Title,Hours");
			p.put("ColumnValue", "New one,5");
			String id = ((ColumnInfo) c.callProcedure(c.getFilePath("AddItem", false), p, 1, CallType.CALL_TABLE_DATA).get(0)).getValue("ID");
			// Reading the new ID back through SQL shows the item was stored with both values.
			assertEquals("ID=" + id + " Title=New one Hours=5;", rows(c.executeRuntime(SqlQuery.parse("SELECT ID, Title, Hours FROM Tasks WHERE ID = " + id), null)));
			c.close();
			// Opening succeeds even with a wrong password. The failure surfaces only on
			// testConnection, with code connectionError.
			c = onSite(site, "wrong");
			try {
				c.testConnection();
				fail();
			} catch (QueryException e) {
				assertEquals("connectionError", e.getCode());
			}
			c.close();
		} finally {
			site.stop();
		}
	}

	/**
	 * params alternate name and value, so they must come in pairs. The result is the chosen column
	 * of every returned row, in order.
	 */
	static String call(SharePointConnection c, String procedure, String column, String... params) throws Exception {
		Hashtable p = new Hashtable();
		for (int i = 0; i < params.length; i += 2)
			p.put(params[i], params[i + 1]);
		return names(RowFactory.toList(c.callProcedure(c.getFilePath(procedure, false), p, 1, CallType.CALL_TABLE_DATA)), column).toString();
	}

	@Test
	public void eachListedRowHoldsOnlyItsOwnValues() throws Exception {
		SharePointStandIn site = SharePointStandIn.start(0, "admin", "secret");
		try {
			SharePointConnection c = onSite(site, "secret");
			String[] tasks = {"List", "Tasks", "Fields", "Title,AssignedTo,Category,DueDate"};
			// Only the first task has AssignedTo and DueDate, and only the first two have a
			// Category. The null entries show that values from an earlier row never carry over
			// into a later one.
			assertEquals("[2;#Jane Doe, null, null]", call(c, "ListItems", "AssignedTo", tasks));
			assertEquals("[1;#Hardware, 2;#Software, null]", call(c, "ListItems", "Category", tasks));
			assertEquals("[2026-12-20 00:00:00, null, null]", call(c, "ListItems", "DueDate", tasks));
			File f = tmp.newFile();
			Files.write(f.toPath(), "x".getBytes());
			// The uploaded file has no Title, so the listing must show null for it rather than
			// repeat "Read me".
			call(c, "UploadDocument", "Result", "File", f.getPath(), "Library", "Shared Documents", "Name", "b.txt");
			assertEquals("[Read me, null]", call(c, "ListDocuments", "Title", "Library", "Shared Documents"));
			c.close();
		} finally {
			site.stop();
		}
	}

	@Test
	public void embeddedTableColumnsKeysAndPseudoColumns() throws Exception {
		SharePointConnection c = open("");
		// Lists comes from the embedded schema, so no site or Location is needed.
		List<ColumnInfo> cols = c.getColumnSchema("Lists", QueryRunner.SchemaType.ADO_NET_SCHEMA);
		assertEquals("ID", cols.get(0).getValue("COLUMN_NAME"));
		// The fifth column, at index 4, is typed double.
		assertEquals("double", cols.get(4).getValue("TYPE_NAME"));
		assertEquals("[ID]", names(c.getKeyColumns("Lists", QueryRunner.SchemaType.ADO_NET_SCHEMA), "ColumnName").toString());
		// Groups: a '#' name is a list column; its INPUT User is the pseudo column.
		cols = c.getColumnSchema("Groups", QueryRunner.SchemaType.ADO_NET_SCHEMA);
		assertEquals("Name", cols.get(0).getValue("COLUMN_NAME"));
		assertEquals("true", cols.get(0).getValue("islist"));
		assertEquals("[User]", names(c.getPseudoColumnList("Groups"), "COLUMN_NAME").toString());
		c.close();
	}

	@Test
	public void proceduresAndLocationScripts() throws Exception {
		// The script files are written before open, because the connection is given this folder as
		// its Location.
		Files.write(new File(tmp.getRoot(), "Hello.rsb").toPath(), HELLO.getBytes());
		// An .rsd without method sections is a view.
		Files.write(new File(tmp.getRoot(), "Memo.rsd").toPath(), HELLO.getBytes());
		SharePointConnection c = open("Location=" + tmp.getRoot());
		// Memo joins the built-in views, and the list stays sorted.
		assertEquals("[FileVersions, GetValidTerms, Lists, Memo]", names(c.getViews(null), "TABLE_NAME").toString());
		List<String> procs = c.getStoredProcedureNames();
		// Procedures from Location scripts, such as Hello, and built-in ones, such as AddItem, are
		// listed together.
		assertTrue(procs.toString(), procs.contains("Hello") && procs.contains("AddItem"));
		assertEquals("[Hello]", names(c.getStoredProcedureList("hello"), "ProcedureName").toString());
		// Parameter names get an @ prefix and keep their declaration order.
		assertEquals("[@List, @ColumnName, @ColumnValue, @Subfolder]", names(c.getProcedureParams("AddItem"), "ParameterName").toString());
		assertEquals("[@Name]", names(c.getProcedureParams("Hello"), "ParameterName").toString());
		Files.write(new File(tmp.getRoot(), "Typed.rsb").toPath(), HELLO.replace("<input name=\"Name\" required=\"true\"/>",
				"<input name=\"N\" xs:type=\"integer\"/><input name=\"At\" xs:type=\"datetime\"/><input name=\"S\"/>").getBytes());
		// An input without xs:type is reported as string. DataType and SystemDataType give the
		// same names here.
		assertEquals("[integer, datetime, string]", names(c.getProcedureParams("Typed"), "DataType").toString());
		assertEquals("[integer, datetime, string]", names(c.getProcedureParams("Typed"), "SystemDataType").toString());
		Hashtable p = new Hashtable();
		p.put("Name", "Ann");
		// callProcedure feeds the Hashtable to the script as _input, so Name reaches the Greeting.
		Vector rows = c.callProcedure(c.getFilePath("Hello", false), p, 1, CallType.CALL_TABLE_DATA);
		assertEquals("Hello Ann", ((ColumnInfo) rows.get(0)).getValue("Greeting"));
		try {
			// getFilePath does not reject an unknown name; the failure comes from callProcedure.
			c.callProcedure(c.getFilePath("Nope", false), new Hashtable(), 1, CallType.CALL_TABLE_DATA);
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("Invalid object name 'Nope'"));
		}
		c.close();
	}

	/**
	 * Each row becomes name=value pairs separated by spaces and ended with ';'. Names come from
	 * the result metadata, so an alias such as "Title AS t" shows as t.
	 */
	static String rows(ResultSet rs) throws Exception {
		StringBuilder sb = new StringBuilder();
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(rs.getMetaData().getColumnName(i)).append('=').append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? " " : ";");
		return sb.toString();
	}

	@Test
	public void queriesRunTheTableScript() throws Exception {
		String o = "<rsb:set attr=o.ID value=\"[_input.ID]\"/><rsb:set attr=o.Title value=\"[_input.Title]\"/><rsb:push item=o/>";
		// Notes.rsd pages its GET. Without rows@next it pushes IDs 1 and 2 and sets rows@next on
		// the second row; with rows@next it pushes ID 3. Kind is appended to the titles of IDs 2
		// and 3, so its value shows it reached the script. POST fixes the new ID at 7, while MERGE
		// and DELETE echo the ID and Title they receive.
		Files.write(new File(tmp.getRoot(), "Notes.rsd").toPath(), ("<rsb:script><rsb:info title=\"Notes\" description=\"d\">"
				+ "<attr name=\"ID\" key=\"true\"/><attr name=\"Title\"/><input name=\"Kind\"/></rsb:info><rsb:script method=\"GET\"><rsb:check attr=\"_input.rows@next\">"
				+ "<rsb:set attr=o.ID value=3/><rsb:set attr=o.Title value=\"c[_input.Kind]\"/><rsb:push item=o/><rsb:else><rsb:set attr=o.ID value=1/><rsb:set attr=o.Title value=a/><rsb:push item=o/>"
				+ "<rsb:set attr=o.ID value=2/><rsb:set attr=o.Title value=\"b[_input.Kind]\"/><rsb:set attr=o.rows@next value=p2/><rsb:push item=o/></rsb:else></rsb:check></rsb:script>"
				+ "<rsb:script method=\"POST\"><rsb:set attr=_input.ID value=7/>" + o + "</rsb:script><rsb:script method=\"MERGE\">" + o + "</rsb:script>"
				+ "<rsb:script method=\"DELETE\">" + o + "</rsb:script></rsb:script>").getBytes());
		SharePointConnection c = open("Location=" + tmp.getRoot());
		// The single parameter binds @k to x.
		List<QueryParameter> p = Collections.singletonList(new QueryParameter("@k", "x"));
		// Kind is a script input: it goes to the script, not to the rows; the second page is read too.
		assertEquals("ID=2 t=bx;ID=3 t=cx;", rows(c.executeRuntime(SqlQuery.parse("SELECT ID, Title AS t FROM Notes WHERE Kind = @k AND ID > 1"), p)));
		assertEquals("ID=7 Title=n;", rows(c.executeRuntime(SqlQuery.parse("INSERT INTO Notes (Title) VALUES ('n')"), p)));
		// SCOPE_IDENTITY returns 7, the ID set by the insert just run on this connection.
		assertEquals("SCOPE_IDENTITY()=7;", rows(c.executeRuntime(SqlQuery.parse("SELECT SCOPE_IDENTITY()"), p)));
		// No key in the WHERE: the matching rows are read, then written one by one by their ID.
		assertEquals("ID=2 Title=u;ID=3 Title=u;", rows(c.executeRuntime(SqlQuery.parse("UPDATE Notes SET Title = 'u' WHERE Title > 'a'"), p)));
		// Both rows written by the update count as affected, giving 2.
		assertEquals(2, c.getAffectedRows());
		// The DELETE section echoes only what it receives. The WHERE supplies ID 1 and no Title,
		// so Title is empty.
		assertEquals("ID=1 Title=;", rows(c.executeRuntime(SqlQuery.parse("DELETE FROM Notes WHERE ID = 1"), p)));
		try {
			// A column the script does not declare is rejected with its name in brackets.
			c.executeRuntime(SqlQuery.parse("SELECT Nope FROM Notes"), p);
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("Unrecognized column [Nope]"));
		}
		c.close();
	}

	@Test
	public void transactionCallsWithoutScriptAndIsolationLevels() throws Exception {
		// No Location is set, so no script backs these calls. The test requires only that begin,
		// commit and rollback don't throw.
		SharePointConnection c = open("");
		c.beginTransaction();
		c.setAutoCommit(false);
		c.commitTransaction();
		c.rollbackTransaction();
		// After the rollback, auto-commit reads true again, although it was set false before the
		// commit.
		assertTrue(c.getAutoCommit());
		// Serializable is accepted; level 0 is refused with a ProviderSqlException.
		c.setIsolationLevel(SharePointConnection.TRANSACTION_SERIALIZABLE);
		try {
			c.setIsolationLevel(0);
			fail();
		} catch (ProviderSqlException e) {
			assertTrue(e.getMessage().contains("not supported"));
		}
		c.close();
	}

	@Test
	public void changeLogCommitsAndRollsBack() throws Exception {
		File folder = new File(tmp.getRoot(), "repl");
		// The repl folder is never created here, so finding exactly one file in it later shows the
		// change log wrote there.
		SharePointConnection c = open("ReplicationLogFolder=" + folder);
		List<ColumnInfo> cols = new ArrayList<ColumnInfo>();
		// ID is built as the only key column; At is made a second key near the end of the test.
		cols.add(SharePointMetaData.buildColumnRow("T", "ID", 0, "string", true, false));
		cols.add(SharePointMetaData.buildColumnRow("T", "Done", 1, "boolean", false, false));
		cols.add(SharePointMetaData.buildColumnRow("T", "At", 2, "datetime", false, false));
		ColumnInfo row = RowFactory.createRow();
		// The ID holds a quote and a semicolon, so the log must write them without breaking its
		// SQL statements.
		row.setValue("ID", "it's;1");
		row.setValue("Done", "true");
		row.setValue("At", "2026-12-20 15:30:00");
		List<ColumnInfo> rows = new ArrayList<ColumnInfo>();
		rows.add(row);
		DataResultSet rs = QueryExecutor.createResultSet(rows, cols, null);
		rs.next();
		c.beginChangeSet("1", null, false);
		c.logInsertOrUpdate("T", rs);
		c.writeDelete("T", rs);
		// Only the level-3 note reaches the file; the level-1 note is dropped, as the expected
		// text shows.
		c.logInfo(3, "-- done");
		c.logInfo(1, "-- not logged");
		// Ending the change set with true writes one .log file holding the insert, the delete and
		// the note, each ended by ';'.
		c.endChangeSet("ok", true);
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".log"));
		// The boolean true is logged as 1 and the datetime as a quoted string. The ID's quote and
		// semicolon never appear raw inside a quoted literal: the value is assembled from pieces
		// joined with ||.
		assertEquals("INSERT OR REPLACE INTO [T] (ID,Done,At) VALUES ('it' || x'27' || 's' || x'3B' || '1',1,'2026-12-20 15:30:00');\n"
				+ "DELETE FROM [T] WHERE ID='it' || x'27' || 's' || x'3B' || '1';\n-- done;\n",
				new String(Files.readAllBytes(files[0].toPath())).replace("\r\n", "\n"));
		Thread.sleep(5);
		c.beginChangeSet("2", null, false);
		c.logInsertOrUpdate("T", rs);
		// A change set ended with false leaves no new file, so the folder still holds one.
		c.endChangeSet("fail", false);
		assertEquals(1, folder.listFiles().length);
		// two key columns: each row once, with both keys
		cols.get(2).setValue("IsKey", "true");
		c.setKeyResultSet(rows, cols);
		// With ID and At both keys, the key result set has one row with just those two columns;
		// Done is left out.
		assertEquals("ID=it's;1 At=2026-12-20 15:30:00;", rows(c.getKeyResultSet()));
		c.close();
	}

	@Test
	public void propertiesAndConnectionString() throws Exception {
		SharePointConnection c = new SharePointConnection();
		// Spaces in property names are ignored, so "Cache Location" is read back as CacheLocation.
		c.putProperty("Cache Location", "x\"y");
		// pwd is read back under the name password.
		c.putProperty("pwd", "secret");
		// A _persist_ prefix puts the rest of the name, token, into getPersistProperties.
		c.putProperty("_persist_token", "t1");
		c.putProperty("Flag", "yes");
		c.putProperty("Bad", "maybe");
		assertEquals("x\"y", c.getProperty("CacheLocation"));
		assertEquals("secret", c.getProperty("password"));
		assertEquals("t1", c.getPersistProperties().get("token"));
		// A value that is not a boolean, such as maybe, falls back to the default passed in, while
		// yes counts as true.
		assertTrue(c.getBooleanProperty("flag", false));
		assertTrue(c.getBooleanProperty("bad", true));
		assertFalse(c.getBooleanProperty("missing", false));
		String s = c.buildConnectionString(false);
		// Persist entries come first in the full string. Values are quoted, and an embedded quote
		// is doubled, so x"y becomes "x""y".
		assertTrue(s, s.startsWith("_persist_token=\"t1\";_userconnection=") && s.contains(";cachelocation=\"x\"\"y\";"));
		// Passing true leaves the _persist entries out.
		assertFalse(c.buildConnectionString(true).contains("_persist"));
		// the schema is part of the cache key
		c.putProperty("Schema", "Sales");
		assertTrue(c.buildConnectionString(true).contains("schema=\"Sales\""));
		c.putProperty("ReplaceInvalidDatesWithNull", "true");
		// Setting ReplaceInvalidDatesWithNull to true turns on isReplaceInvalidDates.
		assertTrue(c.isReplaceInvalidDates());
	}
}
