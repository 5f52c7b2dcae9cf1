/*
 * Exercises the metadata and query caches of SharePointConnection against a SharePointStandIn site
 * or against a folder of .rsd scripts given as Location. Metadata read online is written to an
 * embedded Derby database under CacheLocation, and it must read back identically with Offline=true
 * after the site stops. Further tests cover identifier case in the cache, refused cache settings,
 * the temporary database, sharing of the query cache and expiry of schema cache entries.
 * Connections are opened through SharePointConnectionTest.open with a property string and closed
 * before the Derby files are inspected.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import spstandin.SharePointStandIn;

public class CacheDatabaseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared header for the generated scripts, declaring a TableName input; location appends the
	 * rsb:set and rsb:push steps and the closing tag.
	 */
	static final String RSB = "<rsb:script><rsb:info title=\"t\" description=\"d\"><input name=\"TableName\"/></rsb:info>";

	/** A Location folder whose sys_tables lists Alpha and whose sys_tablecolumns gives ID and one more column. */
	File location(String column) throws Exception {
		File f = tmp.newFolder();
		Files.write(new File(f, "sys_tables.rsd").toPath(), (RSB + "<rsb:set attr=\"t.TableName\" value=\"Alpha\"/><rsb:push item=\"t\"/></rsb:script>").getBytes());
		// Two pushes give two rows: ID as the key, then the named column as a non-key.
		Files.write(new File(f, "sys_tablecolumns.rsd").toPath(), (RSB + "<rsb:set attr=\"c.SystemDataType\" value=\"string\"/><rsb:set attr=\"c.ColumnName\" value=\"ID\"/><rsb:set attr=\"c.IsKey\" value=\"true\"/>"
				+ "<rsb:push item=\"c\"/><rsb:set attr=\"c.ColumnName\" value=\"" + column + "\"/><rsb:set attr=\"c.IsKey\" value=\"false\"/><rsb:push item=\"c\"/></rsb:script>").getBytes());
		return f;
	}

	static boolean derbyHasTable(File db, String table) throws Exception {
		// The table name is passed as a pattern exactly as given, so its case decides whether it
		// matches.
		try (Connection cn = DriverManager.getConnection("jdbc:derby:" + db); ResultSet rs = cn.getMetaData().getTables(null, null, table, null)) {
			return rs.next();
		}
	}

	static String columns(SharePointConnection c, String table) throws Exception {
		// Turns the COLUMN_NAME values into text such as "[ID, Title]", so results from different
		// connections compare as strings.
		return SharePointConnectionTest.names(c.getColumnSchema(table, QueryRunner.SchemaType.ADO_NET_SCHEMA), "COLUMN_NAME").toString();
	}

	@Test
	public void metadataGoesToDerbyAndIsReadBackOffline() throws Exception {
		File db = new File(tmp.getRoot(), "db");
		SharePointStandIn site = SharePointStandIn.start(0, "admin", "secret");
		String props = "CacheMetadata=true;CacheLocation=" + db + ";URL=http://127.0.0.1:" + site.getPort() + "/;User=admin;Password=secret";
		SharePointConnection c = SharePointConnectionTest.open(props);
		String tables = SharePointConnectionTest.names(c.getTables(null), "TABLE_NAME").toString();
		// These online reads fill the cache database; the same calls made offline later must
		// return identical strings.
		String cols = columns(c, "Tasks") + columns(c, "Categories") + columns(c, "Documents");
		// A filtered lookup reads the cached sys_tables and leaves it in place.
		assertEquals("[Tasks]", SharePointConnectionTest.names(c.getTables("Tasks"), "TABLE_NAME").toString());
		c.close();
		// The tablename values are stored and filtered in one case.
		String upper = props.replace(db.toString(), new File(tmp.getRoot(), "upper").toString()) + ";StoresUppercaseIdentifiers=true";
		c = SharePointConnectionTest.open(upper);
		String tasks = columns(c, "Tasks");
		c.close();
		// Once the site is stopped, only the cache databases can answer the Offline opens below.
		site.stop();
		// Derby keeps the names in the case that unquoted names fold to.
		assertTrue(derbyHasTable(db, "SYS_TABLES") && derbyHasTable(db, "SYS_TABLECOLUMNS"));
		c = SharePointConnectionTest.open(props + ";Offline=true");
		assertEquals(tables, SharePointConnectionTest.names(c.getTables(null), "TABLE_NAME").toString());
		assertEquals(cols, columns(c, "Tasks") + columns(c, "Categories") + columns(c, "Documents"));
		c.close();
		c = SharePointConnectionTest.open(upper + ";Offline=true");
		assertEquals(tasks, columns(c, "Tasks"));
		c.close();
		// Without the cache database, the stopped site is missed.
		c = SharePointConnectionTest.open(props.replace("CacheMetadata=true", "Timeout=2"));
		try {
			columns(c, "Categories");
			fail();
		} catch (Exception e) {
		}
		c.close();
	}

	@Test
	public void identifierCaseFollowsTheProperties() throws Exception {
		File db = new File(tmp.getRoot(), "db");
		SharePointConnection c = SharePointConnectionTest.open("CacheMetadata=true;StoresUpperCaseIdentifiers=true;CacheLocation=" + db + ";Location=" + location("Title"));
		c.getTables(null);
		assertEquals("[ID, Title]", columns(c, "Alpha"));
		c.close();
		// With uppercase identifiers the table exists only as SYS_TABLES, and the lowercase name
		// finds nothing.
		assertTrue(derbyHasTable(db, "SYS_TABLES") && !derbyHasTable(db, "sys_tables"));
		// cacheoptions shape the cache database itself, here as the replica of the tables.
		c = SharePointConnectionTest.open("CacheOptions=AutoCommit, StoresUppercaseIdentifiers;CacheLocation=" + db + ";Location=" + location("Title"));
		// The cache database is assigned to replicaDatabase by hand. syncReplica then writes
		// tables into it, among them ALPHA and SYS_PROCEDUREPARAMETERS, and shutdown releases
		// Derby before the files are checked.
		c.replicaDatabase = c.createCacheDatabase();
		c.syncReplica();
		c.replicaDatabase.shutdown();
		c.close();
		assertTrue(derbyHasTable(db, "ALPHA") && derbyHasTable(db, "SYS_PROCEDUREPARAMETERS"));
	}

	@Test
	public void unknownCacheDbTypeIsRefused() throws Exception {
		try {
			// An unknown CacheDbType, and a CacheDriver without a cache connection property, both
			// fail at open with a QueryException naming the problem.
			SharePointConnectionTest.open("CacheDbType=Access;CacheLocation=" + new File(tmp.getRoot(), "db"));
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("not recognized: [Access]"));
		}
		try {
			SharePointConnectionTest.open("CacheDriver=org.sqlite.JDBC");
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("Cache Connection property was not set"));
		}
	}

	@Test
	public void tempDatabaseInMemoryAndOnDisk() throws Exception {
		// With no TempDbLocation, a table created through the temp database's connection is still
		// found by tableExists.
		SharePointConnection c = SharePointConnectionTest.open("");
		CacheConnection cn = c.createTempDatabase().open();
		CacheSql.execute(cn, "CREATE TABLE t (a VARCHAR(10))");
		assertTrue(CacheSql.tableExists(cn, "t"));
		c.close();
		File file = new File(tmp.getRoot(), "temp.db");
		c = SharePointConnectionTest.open("TempDbLocation=" + file);
		CacheSql.execute(c.createTempDatabase().open(), "CREATE TABLE t (a VARCHAR(10))");
		c.close();
		// With TempDbLocation set, the database is written to that file, which is non-empty after
		// close.
		assertTrue(file.length() > 0);
	}

	@Test
	public void queryCacheIsSharedBySameSettings() throws Exception {
		// Connections with equal QueryCache and Timeout share one cache object; changing Timeout
		// from 7 to 8 gives another.
		SharePointConnection a = SharePointConnectionTest.open("QueryCache=10;Timeout=7");
		SharePointConnection b = SharePointConnectionTest.open("QueryCache=10;Timeout=7");
		SharePointConnection d = SharePointConnectionTest.open("QueryCache=10;Timeout=8");
		assertNotNull(a.queryCache);
		assertSame(a.queryCache, b.queryCache);
		assertNotSame(a.queryCache, d.queryCache);
		a.close();
		b.close();
		d.close();
		try {
			// A non-numeric QueryCache size is refused with a message mentioning "numeric".
			SharePointConnectionTest.open("QueryCache=lots");
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("numeric"));
		}
	}

	@Test
	public void schemaCacheEntriesExpire() throws Exception {
		File loc = location("Title");
		SharePointConnection c = SharePointConnectionTest.open("SchemaCacheDuration=1;Location=" + loc);
		assertEquals("[ID, Title]", columns(c, "Alpha"));
		// The dump lists cached columns under the uppercased table name.
		assertTrue(SharePointConnection.dumpMetadataCache().contains("Columns: [ALPHA]"));
		File newer = location("Status");
		File script = new File(loc, "sys_tablecolumns.rsd");
		// The script listing Status replaces the one in use, and its timestamp moves 5 seconds on
		// so that it counts as newer.
		new File(newer, "sys_tablecolumns.rsd").renameTo(script);
		script.setLastModified(script.lastModified() + 5000);
		// Still within the second: the cached columns.
		assertEquals("[ID, Title]", columns(c, "Alpha"));
		// Sleeping 1.1 s passes the one-second SchemaCacheDuration, so the next read goes back to
		// the script and sees Status.
		Thread.sleep(1100);
		assertEquals("[ID, Status]", columns(c, "Alpha"));
		c.close();
	}
}
