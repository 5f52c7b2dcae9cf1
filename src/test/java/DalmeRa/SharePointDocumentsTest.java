/*
 * Runs the built-in document, attachment, view, user, group, role, term, cookie and schema scripts
 * through the helpers in SharePointListsTest. Each test checks the rows a script pushes or the
 * message of the error it raises. @Before starts a SharePointStandIn server and builds a
 * connection item for each test, and @After stops the server. Local files to upload, and targets
 * for downloads, live in a TemporaryFolder. Parameters are passed as alternating names and values,
 * and "@x-http-method" picks the GET, POST, MERGE or DELETE section of an .rsd script.
 */
package DalmeRa;

import static DalmeRa.SharePointListsTest.all;
import static DalmeRa.SharePointListsTest.v;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import spstandin.SharePointStandIn;

public class SharePointDocumentsTest {
	/**
	 * The document library that the document tests work in.
	 */
	static final String LIB = "Shared Documents";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SharePointStandIn site;
	Item conn;

	@Before
	public void start() throws Exception {
		site = SharePointStandIn.start(0, "admin", "secret");
		conn = SharePointListsTest.connection(site, "secret");
	}

	@After
	public void stop() {
		site.stop();
	}

	Vector run(String script, String... params) throws Exception {
		// Runs with no where item. fails, below, instead returns the message of the error the
		// script must raise.
		return SharePointListsTest.run(conn, null, script, params);
	}

	String fails(String script, String... params) throws Exception {
		return SharePointListsTest.fails(conn, script, params).getMessage();
	}

	String file(byte[] data) throws Exception {
		// Each call writes to a new temp file, so uploads in one test never share a local path.
		File f = tmp.newFile();
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	byte[] download(String remote) throws Exception {
		// nanoTime gives each download its own local name, so several downloads in one test don't
		// overwrite one another.
		String local = new File(tmp.getRoot(), "down" + System.nanoTime()).getPath();
		run("DOWNLOADDOCUMENT.RSB", "File", local, "Library", LIB, "RemoteFile", remote);
		return Files.readAllBytes(new File(local).toPath());
	}

	@Test
	public void listDocumentsGivesFileDetails() throws Exception {
		Vector rows = run("LISTDOCUMENTS.RSB", "Library", LIB);
		// The library starts with a single document, so all gives one name. Its size is 7 bytes.
		assertEquals("readme.txt", all(rows, "name"));
		assertEquals("7", v(rows, 0, "filesize"));
		assertEquals("txt", v(rows, 0, "filetype"));
		assertEquals("Read me", v(rows, 0, "title"));
	}

	@Test
	public void uploadThenDownloadGivesTheSameBytes() throws Exception {
		// The byte cast wraps from 256 on, so the 300 bytes run 0 to 255 and then 0 to 43,
		// covering every byte value.
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		// MetadataName#1 and MetadataValue#1 form one pair: the uploaded file's Title becomes
		// Binary.
		run("UPLOADDOCUMENT.RSB", "File", file(data), "Library", LIB, "Name", "bin.dat", "MetadataName#1", "Title", "MetadataValue#1", "Binary");
		assertArrayEquals(data, download("bin.dat"));
		assertEquals("Read me,Binary", all(run("LISTDOCUMENTS.RSB", "Library", LIB), "title"));
	}

	@Test
	public void checkOutCheckInAndDiscard() throws Exception {
		// A second checkout of the same file returns false.
		assertEquals("true", v(run("CHECKOUTDOCUMENT.RSB", "Library", LIB, "RemoteFile", "readme.txt"), 0, "result"));
		assertEquals("false", v(run("CHECKOUTDOCUMENT.RSB", "Library", LIB, "RemoteFile", "readme.txt"), 0, "result"));
		assertEquals("Site Admin", v(run("LISTDOCUMENTS.RSB", "Library", LIB), 0, "checkedoutto"));
		// Checking in with new content and a comment moves the version to 2.0 and clears
		// checkedoutto.
		run("CHECKINDOCUMENT.RSB", "Library", LIB, "RemoteFile", "readme.txt", "File", file("Hello".getBytes()), "Comment", "shorter");
		Vector rows = run("LISTDOCUMENTS.RSB", "Library", LIB);
		assertEquals("shorter", v(rows, 0, "checkincomment"));
		assertEquals("2.0", v(rows, 0, "version"));
		assertNull(v(rows, 0, "checkedoutto"));

		run("CHECKOUTDOCUMENT.RSB", "Library", LIB, "RemoteFile", "readme.txt");
		// Uploading over a checked-out file changes the content a download returns. Discarding the
		// checkout brings back the last checked-in content, "Hello".
		run("UPLOADDOCUMENT.RSB", "File", file("draft".getBytes()), "Library", LIB, "Name", "readme.txt");
		assertEquals("draft", new String(download("readme.txt")));
		assertEquals("true", v(run("DISCARDCHECKOUTDOCUMENT.RSB", "Library", LIB, "RemoteFile", "readme.txt"), 0, "result"));
		assertEquals("Hello", new String(download("readme.txt")));
		// After the discard the file is no longer checked out, so a check-in fails.
		assertTrue(fails("CHECKINDOCUMENT.RSB", "Library", LIB, "RemoteFile", "readme.txt").contains("not checked out"));
	}

	@Test
	public void copyThenDeleteDocuments() throws Exception {
		// The copy lands in the same library with the original's content and title.
		run("COPYDOCUMENT.RSB", "DocumentName", "readme.txt", "DocumentLibrary", LIB, "NewDocumentLibrary", LIB, "NewDocumentName", "copy.txt");
		assertEquals("Welcome", new String(download("copy.txt")));
		assertEquals("Read me,Read me", all(run("LISTDOCUMENTS.RSB", "Library", LIB), "title"));
		run("DELETEDOCUMENT.RSB", "Library", LIB, "Path", "readme.txt");
		assertEquals("copy.txt", all(run("LISTDOCUMENTS.RSB", "Library", LIB), "name"));
		// Deleting a path that is already gone fails with "does not exist".
		assertTrue(fails("DELETEDOCUMENT.RSB", "Library", LIB, "Path", "readme.txt").contains("does not exist"));
	}

	@Test
	public void createFolderHoldsDocumentsAndDeletesWithThem() throws Exception {
		run("CREATEFOLDER.RSB", "Library", LIB, "Name", "Reports");
		run("UPLOADDOCUMENT.RSB", "File", file("q1".getBytes()), "Library", LIB, "Name", "Reports/q1.txt");
		assertEquals("q1", new String(download("Reports/q1.txt")));
		// The listing shows the folder but not the file inside it.
		assertEquals("readme.txt,Reports", all(run("LISTDOCUMENTS.RSB", "Library", LIB), "name"));
		// Deleting the folder removes q1.txt too, so a later download gets a 404.
		run("DELETEDOCUMENT.RSB", "Library", LIB, "Path", "Reports");
		assertTrue(fails("DOWNLOADDOCUMENT.RSB", "File", tmp.newFile().getPath(), "Library", LIB, "RemoteFile", "Reports/q1.txt").contains("404"));
	}

	@Test
	public void attachmentsAddListAndDelete() throws Exception {
		// ADDATTACHMENT returns the attachment's url, which is used below both to list and to
		// delete it.
		String url = v(run("ADDATTACHMENT.RSB", "File", file("notes".getBytes()), "List", "Tasks", "ItemId", "1"), 0, "url");
		Vector rows = run("ATTACHMENTS.RSD", "@x-http-method", "GET", "List", "Tasks", "ItemId", "1");
		assertEquals(url, v(rows, 0, "url"));
		// The name column is the last segment of the url.
		assertEquals(new File(url).getName(), v(rows, 0, "name"));
		// Listing needs both a List and an ItemId.
		assertTrue(fails("ATTACHMENTS.RSD", "@x-http-method", "GET", "List", "Tasks").contains("Both a List and an ItemId"));
		run("DELETEATTACHMENT.RSB", "URL", url);
		assertEquals(0, run("ATTACHMENTS.RSD", "@x-http-method", "GET", "List", "Tasks", "ItemId", "1").size());
		url = v(run("ADDATTACHMENT.RSB", "File", file("more".getBytes()), "List", "Tasks", "ItemId", "1"), 0, "url");
		// The DELETE section of ATTACHMENTS.RSD removes an attachment just as DELETEATTACHMENT.RSB
		// did.
		run("ATTACHMENTS.RSD", "@x-http-method", "DELETE", "URL", url);
		assertEquals(0, run("ATTACHMENTS.RSD", "@x-http-method", "GET", "List", "Tasks", "ItemId", "1").size());
	}

	@Test
	public void fileVersionsAfterTwoUploads() throws Exception {
		run("UPLOADDOCUMENT.RSB", "File", file("one".getBytes()), "Library", LIB, "Name", "v.txt");
		// Uploading the same name twice keeps the first upload as version 1.0.
		run("UPLOADDOCUMENT.RSB", "File", file("second".getBytes()), "Library", LIB, "Name", "v.txt");
		Vector rows = run("FILEVERSIONS.RSD", "@x-http-method", "GET", "Library", LIB, "File", "v.txt");
		// Versions come newest first. Sizes are the byte lengths of "second" (6) and "one" (3).
		assertEquals("2.0,1.0", all(rows, "id"));
		assertEquals("6,3", all(rows, "size"));
		assertTrue(v(rows, 1, "url").contains("/_vti_history/512/"));
		// Omitting File fails.
		assertTrue(fails("FILEVERSIONS.RSD", "@x-http-method", "GET", "Library", LIB).contains("A File must be specified"));
	}

	@Test
	public void viewsSelectInsertUpdateDelete() throws Exception {
		assertEquals("All Items", all(run("VIEWS.RSD", "@x-http-method", "GET", "InputList", "Tasks"), "name"));
		String query = "<Where><Eq><FieldRef Name=\"Done\"/><Value Type=\"Boolean\">0</Value></Eq></Where>";
		// POST creates a view with the given fields and CAML query. The query comes back
		// unchanged, and id identifies the view in later calls.
		Vector rows = run("VIEWS.RSD", "@x-http-method", "POST", "List", "Tasks", "Name", "Open", "Fields", "Title,Priority", "Query", query);
		String id = v(rows, 0, "id");
		assertEquals(query, v(rows, 0, "query"));
		// MERGE renames the view, cuts its fields to Title and makes it the default.
		run("VIEWS.RSD", "@x-http-method", "MERGE", "Id", id, "Name", "Open tasks", "Fields", "Title", "IsDefault", "true");
		rows = run("VIEWS.RSD", "@x-http-method", "GET", "Id", id);
		assertEquals("Open tasks", v(rows, 0, "name"));
		assertEquals("Title", v(rows, 0, "fields"));
		assertEquals("true", v(rows, 0, "isdefault"));
		// The original view, found by its viewid, is made default again before the new view is
		// deleted.
		run("VIEWS.RSD", "@x-http-method", "MERGE", "List", "Tasks", "ViewID", v(run("VIEWS.RSD", "@x-http-method", "GET", "List", "Tasks"), 0, "viewid"), "IsDefault", "true");
		run("VIEWS.RSD", "@x-http-method", "DELETE", "Id", id);
		assertEquals("All Items", all(run("VIEWS.RSD", "@x-http-method", "GET", "List", "Tasks"), "name"));
		// GET without a List fails.
		assertTrue(fails("VIEWS.RSD", "@x-http-method", "GET").contains("Please specify the List"));
	}

	@Test
	public void usersAndTheirGroupAndRoleMemberships() throws Exception {
		// A POST with Group adds the new user to that group. A later POST with Role gives the same
		// user a role.
		run("USERS.RSD", "@x-http-method", "POST", "Group", "Site Members", "LoginName", "bob", "Name", "Bob", "Email", "bob@example.com");
		assertEquals("jdoe,bob", all(run("USERS.RSD", "@x-http-method", "GET", "Group", "Site Members"), "loginname"));
		run("USERS.RSD", "@x-http-method", "POST", "Role", "Read", "LoginName", "bob");
		assertEquals("Read", all(run("ROLES.RSD", "@x-http-method", "GET", "User", "bob"), "name"));
		// A POST with neither Group nor Role is refused.
		assertTrue(fails("USERS.RSD", "@x-http-method", "POST", "LoginName", "bob").contains("Group or a Role"));
		run("USERS.RSD", "@x-http-method", "MERGE", "LoginName", "bob", "NewName", "Robert");
		assertEquals("Robert", v(run("USERS.RSD", "@x-http-method", "GET", "LoginName", "bob"), 0, "name"));

		Item where = new Item();
		where.setAttr("group", "Site Members");
		// A where item naming a group limits DELETE to removing the user from that group; the user
		// still appears in the full list.
		SharePointListsTest.run(conn, where, "USERS.RSD", "@x-http-method", "DELETE", "LoginName", "bob");
		assertEquals("jdoe", all(run("USERS.RSD", "@x-http-method", "GET", "Group", "Site Members"), "loginname"));
		assertEquals("admin,jdoe,bob", all(run("USERS.RSD", "@x-http-method", "GET"), "loginname"));
		// DELETE without a group removes the user everywhere, including from the Read role.
		run("USERS.RSD", "@x-http-method", "DELETE", "LoginName", "bob");
		assertEquals("", all(run("USERS.RSD", "@x-http-method", "GET", "Role", "Read"), "loginname"));
	}

	@Test
	public void groupsAndRolesInsertUpdateDelete() throws Exception {
		run("GROUPS.RSD", "@x-http-method", "POST", "Name", "Testers", "Description", "QA");
		run("GROUPS.RSD", "@x-http-method", "MERGE", "Name", "Testers", "Description", "Quality");
		Vector rows = run("GROUPS.RSD", "@x-http-method", "GET");
		assertEquals("Site Owners,Site Members,Testers", all(rows, "name"));
		assertEquals("Quality", v(rows, 2, "description"));
		// The new group's ownerlogin is the connection's user.
		assertEquals("admin", v(rows, 2, "ownerlogin"));
		// admin's groups reduce to Testers once any "Site Owners," entry is stripped from the
		// joined string.
		assertEquals("Testers", all(run("GROUPS.RSD", "@x-http-method", "GET", "User", "admin"), "name").replace("Site Owners,", ""));
		run("GROUPS.RSD", "@x-http-method", "DELETE", "Name", "Testers");
		assertEquals("Site Owners,Site Members", all(run("GROUPS.RSD", "@x-http-method", "GET"), "name"));

		run("ROLES.RSD", "@x-http-method", "POST", "Name", "Auditor", "Permissions", "5");
		run("ROLES.RSD", "@x-http-method", "MERGE", "Name", "Auditor", "NewName", "Auditors", "Description", "Audits");
		rows = run("ROLES.RSD", "@x-http-method", "GET");
		// The new role sits at index 3, after the three roles that remain once it is deleted.
		assertEquals("Auditors", v(rows, 3, "name"));
		assertEquals("5", v(rows, 3, "permissions"));
		run("ROLES.RSD", "@x-http-method", "DELETE", "Name", "Auditors");
		assertEquals("Full Control,Contribute,Read", all(run("ROLES.RSD", "@x-http-method", "GET"), "name"));
		// Deleting the same role a second time fails with "cannot be found".
		assertTrue(fails("ROLES.RSD", "@x-http-method", "DELETE", "Name", "Auditors").contains("cannot be found"));
	}

	@Test
	public void validTermsOfAManagedMetadataColumn() throws Exception {
		Vector rows = run("GETVALIDTERMS.RSD", "List", "Tasks", "ColumnName", "Region");
		assertEquals("North,North West,South", all(rows, "termlabelvalue"));
		// termpath joins a term's parent label and its own with ';'. pertainingtoterm of North
		// West holds the id of North.
		assertEquals("North;North West", v(rows, 1, "termpath"));
		assertEquals(v(rows, 0, "id"), v(rows, 1, "pertainingtoterm"));
		assertEquals("true", v(rows, 0, "haschildterms"));
		// A column that is not managed metadata is refused.
		assertTrue(fails("GETVALIDTERMS.RSD", "List", "Tasks", "ColumnName", "Title").contains("not a managed metadata column"));
	}

	@Test
	public void onlineCookiesSignInInsteadOfThePassword() throws Exception {
		// The STS endpoint is served by the same local server.
		String sts = "http://127.0.0.1:" + site.getPort() + "/extSTS.srf";
		String cookie = v(run("GETONLINECOOKIES.RSB", "User", "admin", "Password", "secret", "STSURL", sts), 0, "cookie");
		assertTrue(cookie, cookie.contains("FedAuth="));
		// This connection carries a wrong password, so its success below rests on the authcookie.
		Item byCookie = SharePointListsTest.connection(site, "wrong");
		byCookie.setAttr("authcookie", cookie);
		assertEquals(3, SharePointListsTest.run(byCookie, null, "SYS_TABLES.RSD").size());
		// A bad password at the STS fails with "Authentication Failure".
		assertTrue(fails("GETONLINECOOKIES.RSB", "User", "admin", "Password", "bad", "STSURL", sts).contains("Authentication Failure"));
	}

	@Test
	public void createSchemaWritesTheTablesScript() throws Exception {
		String dir = tmp.newFolder().getPath();
		// CREATESCHEMA writes a table script for Tasks into the folder and reports the script's
		// path and its column count.
		Vector rows = run("CREATESCHEMA.RSB", "Table", "Tasks", "SchemaDirectory", dir);
		assertEquals("Success", v(rows, 0, "result"));
		String script = new String(Files.readAllBytes(new File(v(rows, 0, "schemafile")).toPath()));
		// The generated script text is run directly. With @info it yields one row for the script
		// plus one per column, hence columns + 1.
		Vector info = run(script, "@info", "true");
		assertEquals(Integer.parseInt(v(rows, 0, "columns")) + 1, info.size());
		assertEquals("ID", v(info, 1, "info:name"));
		assertEquals("true", v(info, 1, "info:iskey"));
		// Category is followed directly by Category_ID in the column list.
		assertTrue(all(info, "info:name").contains(",Category,Category_ID,"));
		// Run with GET, the generated script reads the three tasks from the site.
		assertEquals("Order disks,Install editor,Write report", all(run(script, "@x-http-method", "GET"), "Title"));
	}
}
