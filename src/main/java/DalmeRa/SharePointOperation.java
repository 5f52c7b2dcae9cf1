/*
 * Runs one SharePoint web-service operation, chosen by the operationname input, against the site
 * of the caller's connection. Each operation reads the caller's inputs and calls a client for
 * lists, users and groups, copies, versions or cookies, connected through SharePointHelper. It
 * writes its outputs as "sps:"-prefixed columns. Rows are emitted with pushOutput: listing
 * operations push one row per entry, and most changes push a single result row. execute stores the
 * caller in a field that every helper reads, so helpers only work after execute has begun. A
 * ServiceCallException from any client is rethrown as ListQueryException.
 */
package DalmeRa;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * sharepointadoExecuteOperation: runs the sps* operation named by the input operationname against
 * the site of the _connection item, through SharePoint's web services. Outputs are sps:name.
 */
public class SharePointOperation implements Operation
{
	/**
	 * Source name put on every QueryException this class raises.
	 */
	private static final String NAME = "sharepointadoExecuteOperation";
	/**
	 * Set first thing in execute; the input and output helpers below dereference it, so they must
	 * not run before execute.
	 */
	private Caller caller;

	public void execute(Caller caller) throws DataException
	{
		this.caller = caller;
		String operation = caller.getInput("operationname");
		if (Utils.isEmpty(operation))
			throw new QueryException(NAME, "The operationname input must name the operation to run.");
		try
		{
			// Lower-casing makes the operation name case-insensitive, so "SPSGetItem" reaches the
			// spsgetitem case. The list-item and document-listing operations hand the whole caller
			// to feed classes instead of local methods.
			switch (operation.toLowerCase())
			{
				case "spslistlists": listLists(); break;
				case "spslistitems": new SharePointListFeed().execute(caller); break;
				case "spslistdocuments": new DocumentListFeed().execute(caller); break;
				case "spsgetitem": getItem(); break;
				case "spsadditem": changeItem("New", null); break;
				case "spsupdateitem": changeItem("Update", required("itemid")); break;
				case "spsdeleteitem": changeItem("Delete", required("itemid")); break;
				case "spsdescribelist": describeList(); break;
				case "spsuploaddocument": uploadDocument(); break;
				case "spsdownloaddocument": downloadDocument(); break;
				case "spscheckindocument": checkIn(); break;
				// Each lists() call builds and connects a new client, so the URL is resolved on
				// one client and the check-out is sent on another. The returned boolean becomes
				// sps:result.
				case "spscheckoutdocument": result(lists().checkOutFile(fileUrl(lists(), "library", "remotefile"))); break;
				case "spsdiscardcheckoutdocument": result(lists().undoCheckOut(fileUrl(lists(), "library", "remotefile"))); break;
				case "spscopydocument": copyDocument(); break;
				case "spsdeletedocument": deleteDocument(); break;
				case "spsaddfolder": addFolder(); break;
				case "spslistattachments": listAttachments(); break;
				case "spsaddattachment": addAttachment(); break;
				case "spsdeleteattachment": deleteAttachment(); break;
				case "spslistversions": listVersions(); break;
				case "spslistusers": listUsers(); break;
				case "spsupdateuser": updateUser(); break;
				// The call's answer is not examined; reaching result(true) means only that no
				// exception was thrown.
				case "spsdeleteuser": users().call("RemoveUserFromSite", "userLoginName", required("loginname")); result(true); break;
				case "spsdeletegroups": deleteGroups(); break;
				case "spsadduserstogroup": addMembers("Group"); break;
				case "spsadduserstorole": addMembers("Role"); break;
				case "spsdeleteuserfromgroup": removeMember("Group"); break;
				case "spsdeleteuserfromrole": removeMember("Role"); break;
				case "spslistgroups": listGroups(); break;
				case "spsaddgroups": addGroups(); break;
				case "spsupdategroup": updateGroup(); break;
				case "spslistroles": listRoles(); break;
				case "spsaddroles": addRoles(); break;
				case "spsupdaterole": updateRole(); break;
				case "spsdeleterole": users().call("RemoveRole", "roleName", required("name")); result(true); break;
				case "spsgetonlinecookie": onlineCookie(); break;
				default: throw new QueryException(NAME, "Unknown operation: " + operation + ".");
			}
		}
		catch (ServiceCallException e)
		{
			// Every service failure from any branch leaves execute as a ListQueryException.
			throw new ListQueryException(e);
		}
	}

	// ------------------------------------------------------------------ inputs and outputs

	private String in(String name) throws DataException
	{
		// An empty input counts as absent, so callers only need a null test and fallbacks apply to
		// both unset and empty inputs.
		String value = caller.getInput(name);
		return Utils.isEmpty(value) ? null : value;
	}

	/**
	 * The fallback is used only when the input is unset or empty, and it may itself be null, as
	 * with the current values passed by the update methods.
	 */
	private String in(String name, String fallback) throws DataException
	{
		String value = in(name);
		return value == null ? fallback : value;
	}

	/**
	 * Turns a missing or empty input into a QueryException that names the input.
	 */
	private String required(String name) throws DataException
	{
		String value = in(name);
		if (value == null)
			throw new QueryException(NAME, "The input " + name + " is required.");
		return value;
	}

	/** Every value of a multi-valued input (name#). */
	private List<String> values(String name) throws QueryException
	{
		// An input with no values gives an empty list rather than null. Entries may still be empty
		// strings, which at() treats as missing.
		List<String> list = new ArrayList<String>();
		ColumnInfo input = caller.getInputItem();
		for (int i = 0; i < input.getCount(name); i++)
			list.add(input.getIndexedValue(name, i));
		return list;
	}

	private static String at(List<String> list, int i)
	{
		// Lets the secondary lists be shorter than the main one. With three names and one
		// description, at(descriptions, 2) is null, and so is an empty entry at any index.
		return i < list.size() && !Utils.isEmpty(list.get(i)) ? list.get(i) : null;
	}

	private void out(String name, String value) throws DataException
	{
		// Null becomes "" so that each named output column is set on every row.
		caller.setOutput("sps:" + name, value == null ? "" : value);
	}

	private void result(boolean ok) throws DataException
	{
		// Writes "true" or "false" and pushes it as a row of its own.
		out("result", "" + ok);
		caller.pushOutput();
	}

	private <T extends SoapServiceClient> T connect(T client) throws DataException
	{
		// Applies the caller's connection settings to the client. The generic return keeps the
		// concrete client type for chained calls.
		SharePointHelper.applyConnection(caller, client);
		return client;
	}

	private ListsClient lists() throws DataException
	{
		return connect(new ListsClient());
	}

	private UserGroupClient users() throws DataException
	{
		return connect(new UserGroupClient());
	}

	private static byte[] readFile(String path) throws QueryException
	{
		try
		{
			// The whole file is read into memory. Any failure, such as a missing path, becomes a
			// QueryException that names the path.
			return Files.readAllBytes(new File(path).toPath());
		}
		catch (Exception e)
		{
			throw new QueryException(NAME, "Could not read the file " + path + ": " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ lists and items

	private void listLists() throws DataException
	{
		String mask = in("mask");
		String type = in("listtype");
		// Turns a * wildcard mask into a regex. \Q...\E quotes the mask literally, and each *
		// closes the quote, inserts .* and reopens it. "Doc*" becomes \QDoc\E.*\Q\E, which matches
		// the whole title "Documents" ignoring case.
		Pattern pattern = mask == null ? null : Pattern.compile(("\\Q" + mask + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
		for (Map<String, String> list : lists().getListCollection())
		{
			// The template name is computed before filtering because the listtype filter and the
			// basetemplate output both use it.
			String template = ListColumnsQuery.templateName(list.get("ServerTemplate"));
			if (pattern != null && !pattern.matcher(list.get("Title")).matches())
				continue;
			// listtype matches either the template name, ignoring case, or the raw ServerTemplate
			// value exactly.
			if (type != null && !type.equalsIgnoreCase(template) && !type.equals(list.get("ServerTemplate")))
				continue;
			for (Map.Entry<String, String> e : list.entrySet())
			{
				// Attribute names are lower-cased and three are renamed; every other attribute
				// goes out under its own lower-cased name.
				String name = e.getKey().toLowerCase();
				if (name.equals("defaultviewurl"))
					name = "url";
				else if (name.equals("lastdeleted"))
					name = "item_deleted";
				else if (name.equals("modified"))
					name = "item_modified";
				out(name, e.getValue());
			}
			// Written after the attribute loop, so it replaces any attribute that was also named
			// basetemplate.
			out("basetemplate", template);
			caller.pushOutput();
		}
	}

	private void getItem() throws DataException
	{
		String list = required("list");
		String id = required("itemid");
		ListsClient client = lists();
		client.setListName(list);
		// A CAML query on the ID field as a Counter, with the item ID escaped before it is put
		// into the XML.
		client.setQuery("<Where><Eq><FieldRef Name=\"ID\"/><Value Type=\"Counter\">" + SoapServiceClient.esc(id) + "</Value></Eq></Where>");
		// FSObjType is always added to the requested columns so that isfolder can be computed even
		// when the columns input leaves it out.
		client.config("IncludedFields=" + in("columns", "Title,Created,ID") + ",FSObjType");
		// The subfolder setting is "*" when no subfolder is given.
		client.config("Subfolder=" + in("subfolder", "*"));
		client.sendRequest();
		// Only the first returned row is used; no rows means the ID does not exist in the list.
		if (client.getRowCount() == 0)
			throw new QueryException(NAME, "The item " + id + " does not exist in the list " + list + ".");
		// replaceAll removes every "ows_" from a column name, so "ows_Title" is output as "Title".
		for (Map.Entry<String, String> e : client.getRow(0).entrySet())
			out(e.getKey().replaceAll("ows_", ""), e.getValue());
		// The lookup prefix is stripped from FSObjType before comparing it with "1" to set
		// isfolder.
		out("isfolder", "" + "1".equals(SharePointListFeed.stripLookupPrefix(client.getRow(0).get("ows_FSObjType"))));
		caller.pushOutput();
	}

	/** New (the name# and value# inputs, in subfolder when given), Update or Delete of an item. */
	private void changeItem(String cmd, String id) throws DataException
	{
		// name# and value# are parallel lists, so a length mismatch is refused before anything is
		// sent.
		String list = required("list");
		List<String> names = values("name");
		List<String> fieldValues = values("value");
		if (names.size() != fieldValues.size())
			throw new QueryException(NAME, "The ColumnName and ColumnValue lists must have as many entries: " + names.size() + " and " + fieldValues.size() + ".");
		List<String> fields = new ArrayList<String>();
		// For Update and Delete the ID pair comes first. The fields list alternates name and
		// value, for example [ID, 7, Title, X].
		if (id != null)
		{
			fields.add("ID");
			fields.add(id);
		}
		// For Delete the loop condition fails at once, so only the ID pair is sent even when name#
		// values are given.
		for (int i = 0; i < names.size() && !cmd.equals("Delete"); i++)
		{
			fields.add(names.get(i).trim());
			fields.add(fieldValues.get(i));
		}
		ListsClient client = lists();
		String root = null;
		// Only a New with a subfolder gets a root folder: the list's root URL plus "/" plus the
		// subfolder. Otherwise null is passed.
		if (cmd.equals("New") && in("subfolder") != null)
			root = rootFolder(client, list) + "/" + in("subfolder");
		// The first row of the update's answer is read; for New it carries the ID the server gave
		// the new item.
		Map<String, String> row = client.updateListItems(list, root, ListsClient.method(1, cmd, fields.toArray(new String[0]))).get(0);
		out("id", id == null ? row.get("ows_ID") : id);
		result(true);
	}

	private void describeList() throws DataException
	{
		for (Map<String, String> field : lists().getFields(required("list")))
		{
			// All fields are written under these #-suffixed names and then pushed as one row after
			// the loop.
			out("displayname#", field.get("DisplayName"));
			out("isrequired#", "" + "TRUE".equalsIgnoreCase(field.get("Required")));
			out("name#", field.get("Name"));
			out("type#", field.get("Type"));
		}
		caller.pushOutput();
	}

	// ------------------------------------------------------------------ documents

	/** The server-relative URL of the list's root folder. */
	private static String rootFolder(ListsClient client, String list) throws ServiceCallException
	{
		// Adds a leading slash when the attribute lacks one, so "sites/a/Docs" becomes
		// "/sites/a/Docs".
		String root = client.getList(list).getAttribute("RootFolder");
		return root.startsWith("/") ? root : "/" + root;
	}

	/** The URL of the file named by the input of that name: full, server-relative or in the library. */
	private String fileUrl(ListsClient client, String libraryInput, String fileInput) throws DataException
	{
		String file = required(fileInput);
		// A full URL (one containing "://") or a server-relative path is used as it is, without
		// reading the library input. Otherwise the name is joined to the library root, so
		// "a/b.txt" in a library rooted at "/Docs" becomes "/Docs/a/b.txt".
		if (file.contains("://") || file.startsWith("/"))
			return file;
		return rootFolder(client, required(libraryInput)) + "/" + file;
	}

	/** The ID of the file or folder with that server-relative URL, or null. */
	private static String itemId(ListsClient client, String library, String url) throws ServiceCallException
	{
		// Sets the list name, query and settings on the passed client itself, so they stay on that
		// client afterwards. RecursiveAll lets the FileRef query find files inside subfolders.
		client.setListName(library);
		client.setQuery("<Where><Eq><FieldRef Name=\"FileRef\"/><Value Type=\"Text\">" + SoapServiceClient.esc(url) + "</Value></Eq></Where>");
		client.config("IncludedFields=ID");
		client.config("Scope=RecursiveAll");
		client.sendRequest();
		return client.getRowCount() == 0 ? null : client.getRow(0).get("ows_ID");
	}

	private void uploadDocument() throws DataException
	{
		String local = required("file");
		String library = required("library");
		ListsClient client = lists();
		// The uploaded file keeps the local file's name unless the name input is given.
		String url = rootFolder(client, library) + "/" + in("name", new File(local).getName());
		// The file is written before any metadata, because the metadata update needs the ID of the
		// item the upload created.
		client.putFile(url, readFile(local));
		List<String> names = values("metadataname");
		List<String> metadata = values("metadatavalue");
		if (!names.isEmpty())
		{
			List<String> fields = new ArrayList<String>();
			fields.add("ID");
			fields.add(itemId(client, library, url));
			for (int i = 0; i < names.size(); i++)
			{
				fields.add(names.get(i));
				// A missing or empty metadata value is sent as an empty string.
				fields.add(at(metadata, i) == null ? "" : metadata.get(i));
			}
			client.updateListItems(library, null, ListsClient.method(1, "Update", fields.toArray(new String[0])));
		}
		result(true);
	}

	private void downloadDocument() throws DataException
	{
		String local = required("localfile");
		ListsClient client = lists();
		// The whole remote file is held in memory before it is written locally.
		byte[] data = client.getFile(fileUrl(client, "library", "remotefile"));
		try
		{
			// Files.write with no options creates the local file or truncates an existing one.
			Files.write(new File(local).toPath(), data);
		}
		catch (Exception e)
		{
			throw new QueryException(NAME, "Could not write the file " + local + ": " + e.getMessage());
		}
		result(true);
	}

	/** Checks the file in, first overwriting it with the local file when one is given. */
	private void checkIn() throws DataException
	{
		ListsClient client = lists();
		String url = fileUrl(client, "library", "remotefile");
		if (in("localfile") != null)
			client.putFile(url, readFile(in("localfile")));
		// Any localfile content has already replaced the remote file, so the check-in covers it.
		// The comment defaults to an empty string.
		result(client.checkInFile(url, in("comment", ""), "1"));
	}

	private void copyDocument() throws DataException
	{
		ListsClient client = lists();
		// The copy client is given absolute URLs, so both source and target are widened from their
		// server-relative forms.
		String source = client.absoluteUrl(fileUrl(client, "library", "documentname"));
		// The target goes into the root of newlibrary under newdocumentname, or under documentname
		// when no new name is given.
		String target = client.absoluteUrl(rootFolder(client, required("newlibrary")) + "/" + in("newdocumentname", required("documentname")));
		connect(new CopyClient()).copyIntoItemsLocal(source, target);
		result(true);
	}

	private void deleteDocument() throws DataException
	{
		ListsClient client = lists();
		String library = required("library");
		// The library input is required even when path is a full URL, because the item lookup and
		// the delete run against that library.
		String url = fileUrl(client, "library", "path");
		// The item is looked up first because the Delete method needs both the ID and the FileRef.
		String id = itemId(client, library, url);
		if (id == null)
			throw new QueryException(NAME, "The file " + url + " does not exist in " + library + ".");
		client.updateListItems(library, null, ListsClient.method(1, "Delete", "ID", id, "FileRef", url));
		result(true);
	}

	private void addFolder() throws DataException
	{
		String library = required("library");
		String name = required("name");
		ListsClient client = lists();
		String parent = rootFolder(client, library);
		// Splits at the last slash, so "a/b/c" creates folder "c" under the library root plus
		// "/a/b". A name with no slash is created in the root.
		int slash = name.lastIndexOf('/');
		if (slash >= 0)
		{
			parent = parent + "/" + name.substring(0, slash);
			name = name.substring(slash + 1);
		}
		client.updateListItems(library, parent, ListsClient.method(1, "New", "FSObjType", "1", "BaseName", name));
		result(true);
	}

	// ------------------------------------------------------------------ attachments and versions

	private void listAttachments() throws DataException
	{
		// One row is pushed per attachment URL, so an item with no attachments produces no rows.
		for (String url : lists().getAttachments(required("list"), required("itemid")))
		{
			out("url", url);
			caller.pushOutput();
		}
	}

	private void addAttachment() throws DataException
	{
		String local = required("file");
		// The attachment takes the local file's name, and the URL the server returns is output
		// beside the result.
		out("url", lists().addAttachment(required("list"), required("itemid"), new File(local).getName(), readFile(local)));
		result(true);
	}

	/** The list and item come from the inputs or else from the URL (.../Lists/List/Attachments/ID/name). */
	private void deleteAttachment() throws DataException
	{
		String url = required("url");
		// Finds the last "Attachments" segment. In ".../Lists/Tasks/Attachments/7/a.txt" it points
		// so that the segment before it, "Tasks", is the list and the one after it, "7", is the
		// item ID.
		String[] parts = url.split("/");
		int at = -1;
		for (int i = 0; i < parts.length; i++)
			if (parts[i].equalsIgnoreCase("Attachments"))
				at = i;
		String list = in("list");
		String id = in("itemid");
		// The URL is checked only when an input is missing. The check needs a segment before
		// "Attachments" and two after it (the ID and a file name); at < 1 also covers the case
		// where no segment was found.
		if ((list == null || id == null) && (at < 1 || at + 2 >= parts.length))
			throw new QueryException(NAME, "The URL " + url + " is not the URL of an attachment.");
		// The list name taken from the URL is URL-decoded as UTF-8, so "My%20List" becomes "My
		// List". The ID segment is used undecoded.
		lists().deleteAttachment(list == null ? java.net.URLDecoder.decode(parts[at - 1], java.nio.charset.StandardCharsets.UTF_8) : list, id == null ? parts[at + 1] : id, url);
		result(true);
	}

	private void listVersions() throws DataException
	{
		ListsClient client = lists();
		// The versions client takes an absolute URL, so the resolved file URL is widened first.
		String url = client.absoluteUrl(fileUrl(client, "library", "file"));
		for (Map<String, String> version : connect(new VersionsClient()).getVersions(url))
		{
			// Every "@" is removed from the version label before it is output.
			out("version", version.get("version").replace("@", ""));
			out("url", version.get("url"));
			out("date", version.get("created"));
			out("createby", version.get("createdBy"));
			out("size", version.get("size"));
			out("comments", version.get("comments"));
			caller.pushOutput();
		}
	}

	// ------------------------------------------------------------------ users, groups and roles

	private Map<String, String> user(UserGroupClient client, String login) throws DataException
	{
		// Takes the first user in the GetUserInfo answer.
		return client.collection("GetUserInfo", "User", "userLoginName", login).get(0);
	}

	private void listUsers() throws DataException
	{
		UserGroupClient client = users();
		String group = in("group");
		String role = in("role");
		String login = in("loginname");
		// group takes precedence over role, and role over the whole site. Only one collection is
		// fetched.
		List<Map<String, String>> found = group != null ? client.collection("GetUserCollectionFromGroup", "User", "groupName", group)
				: role != null ? client.collection("GetUserCollectionFromRole", "User", "roleName", role)
				: client.collection("GetUserCollectionFromSite", "User");
		for (Map<String, String> user : found)
		{
			// The loginname filter is applied locally and ignores case.
			if (login != null && !login.equalsIgnoreCase(user.get("LoginName")))
				continue;
			out("loginname", user.get("LoginName"));
			out("name", user.get("Name"));
			out("email", user.get("Email"));
			out("notes", user.get("Notes"));
			out("issiteadmin", user.get("IsSiteAdmin"));
			out("isindomaingroup", user.get("IsDomainGroup"));
			out("securityid", user.get("Sid"));
			if (group != null)
				out("group", group);
			if (role != null)
				out("role", role);
			caller.pushOutput();
		}
	}

	/** The name given by newname, else name; unset values keep the user's current ones. */
	private void updateUser() throws DataException
	{
		UserGroupClient client = users();
		String login = required("loginname");
		Map<String, String> user = user(client, login);
		// The name is newname, else name, else the current name. Email and notes fall back to
		// their current values, so fields left unset are resent unchanged.
		client.call("UpdateUserInfo", "userLoginName", login, "userName", in("newname", in("name", user.get("Name"))),
				"userEmail", in("email", user.get("Email")), "userNotes", in("notes", user.get("Notes")));
		out("loginname", login);
		caller.pushOutput();
	}

	/** The Groups table's DELETE: removes each group named by name#. */
	private void deleteGroups() throws DataException
	{
		UserGroupClient client = users();
		// Groups are removed one at a time; a failure stops at that group and leaves the earlier
		// removals in place. An empty name# list makes no calls and still reports true.
		for (String group : values("name"))
			client.call("RemoveGroup", "groupName", group);
		result(true);
	}

	/** Adds each login of loginname# (with its name#, email#, notes#) to the group or role. */
	private void addMembers(String kind) throws DataException
	{
		UserGroupClient client = users();
		// kind is "Group" or "Role". It selects the input (group or role), the method
		// (AddUserToGroup or AddUserToRole) and its parameter (groupName or roleName).
		String target = required(kind.toLowerCase());
		List<String> logins = values("loginname");
		if (logins.isEmpty())
			throw new QueryException(NAME, "The input loginname is required.");
		List<String> names = values("name");
		List<String> emails = values("email");
		List<String> notes = values("notes");
		for (int i = 0; i < logins.size(); i++)
		{
			// The display name defaults to the login; email and notes default to empty strings.
			client.call("AddUserTo" + kind, kind.toLowerCase() + "Name", target, "userName", in(names, i, logins.get(i)), "userLoginName", logins.get(i),
					"userEmail", in(emails, i, ""), "userNotes", in(notes, i, ""));
			out("loginname", logins.get(i));
			out(kind.toLowerCase(), target);
			caller.pushOutput();
		}
	}

	private static String in(List<String> list, int i, String fallback)
	{
		// Fallback form of at() for the parallel lists, used whenever an index is past the end or
		// its entry is empty.
		String value = at(list, i);
		return value == null ? fallback : value;
	}

	private void removeMember(String kind) throws DataException
	{
		// kind builds both the method name and its parameter, as in addMembers.
		users().call("RemoveUserFrom" + kind, kind.toLowerCase() + "Name", required(kind.toLowerCase()), "userLoginName", required("loginname"));
		result(true);
	}

	private void listGroups() throws DataException
	{
		UserGroupClient client = users();
		// Maps built from the site's users and groups let a group's OwnerID be shown as a login or
		// a group name. Which map is used depends on OwnerIsUser.
		Map<String, String> logins = new HashMap<String, String>();
		for (Map<String, String> user : client.collection("GetUserCollectionFromSite", "User"))
			logins.put(user.get("ID"), user.get("LoginName"));
		Map<String, String> groupNames = new HashMap<String, String>();
		List<Map<String, String>> all = client.collection("GetGroupCollectionFromSite", "Group");
		for (Map<String, String> group : all)
			groupNames.put(group.get("ID"), group.get("Name"));
		String user = in("user");
		// With a user input, only that user's groups are listed, but owners are still resolved
		// against the site-wide maps built above.
		for (Map<String, String> group : user == null ? all : client.collection("GetGroupCollectionFromUser", "Group", "userLoginName", user))
		{
			boolean ownerIsUser = "true".equalsIgnoreCase(group.get("OwnerIsUser"));
			out("id", group.get("ID"));
			out("name", group.get("Name"));
			out("description", group.get("Description"));
			// An owner ID found in neither map yields null, which out() writes as "".
			out("ownerlogin", (ownerIsUser ? logins : groupNames).get(group.get("OwnerID")));
			out("ownertype", ownerIsUser ? "user" : "group");
			caller.pushOutput();
		}
	}

	/** Adds each group of name#; the owner defaults to the connection's user. */
	private void addGroups() throws DataException
	{
		UserGroupClient client = users();
		List<String> names = values("name");
		if (names.isEmpty())
			throw new QueryException(NAME, "The input name is required.");
		List<String> descriptions = values("description");
		List<String> owners = values("ownerlogin");
		List<String> ownerTypes = values("ownertype");
		List<String> defaults = values("defaultlogin");
		// The connection's user is the default owner, and for group-owned groups the default login
		// as well.
		String me = SharePointHelper.connectionRow(caller).get("user");
		for (int i = 0; i < names.size(); i++)
		{
			String owner = in(owners, i, me);
			String ownerType = in(ownerTypes, i, "user");
			client.call("AddGroup", "groupName", names.get(i), "ownerIdentifier", owner, "ownerType", ownerType,
					"defaultUserLoginName", in(defaults, i, ownerType.equalsIgnoreCase("user") ? owner : me), "description", in(descriptions, i, ""));
			out("name", names.get(i));
			caller.pushOutput();
		}
	}

	private void updateGroup() throws DataException
	{
		UserGroupClient client = users();
		String name = required("name");
		Map<String, String> current = null;
		// The group is found by a case-insensitive name scan over all site groups; the last match
		// is kept.
		for (Map<String, String> group : client.collection("GetGroupCollectionFromSite", "Group"))
			if (group.get("Name").equalsIgnoreCase(name))
				current = group;
		if (current == null)
			throw new QueryException(NAME, "The group " + name + " does not exist.");
		String owner = in("ownerlogin");
		// The owner type defaults to the group's current one, taken from OwnerIsUser.
		String ownerType = in("ownertype", "true".equalsIgnoreCase(current.get("OwnerIsUser")) ? "user" : "group");
		// With no ownerlogin, the current OwnerID is looked up among users or groups, depending on
		// the owner type. A user is sent by LoginName and a group by Name.
		if (owner == null)
			for (Map<String, String> p : ownerType.equalsIgnoreCase("user") ? client.collection("GetUserCollectionFromSite", "User")
					: client.collection("GetGroupCollectionFromSite", "Group"))
				if (p.get("ID").equals(current.get("OwnerID")))
					owner = p.containsKey("LoginName") ? p.get("LoginName") : p.get("Name");
		// The description defaults to the current one, so an update that only renames keeps it.
		client.call("UpdateGroupInfo", "oldGroupName", name, "groupName", in("newname", name), "ownerIdentifier", owner, "ownerType", ownerType,
				"description", in("description", current.get("Description")));
		out("name", in("newname", name));
		caller.pushOutput();
	}

	private void listRoles() throws DataException
	{
		UserGroupClient client = users();
		String user = in("user");
		// With a user input, that user's roles are listed; otherwise all roles of the web are
		// listed.
		for (Map<String, String> role : user == null ? client.collection("GetRoleCollectionFromWeb", "Role")
				: client.collection("GetRoleCollectionFromUser", "Role", "userLoginName", user))
		{
			out("id", role.get("ID"));
			out("name", role.get("Name"));
			out("description", role.get("Description"));
			out("permissions", role.get("BasePermissions"));
			out("roletype", role.get("Type"));
			out("ishidden", role.get("Hidden"));
			caller.pushOutput();
		}
	}

	private void addRoles() throws DataException
	{
		UserGroupClient client = users();
		List<String> names = values("name");
		if (names.isEmpty())
			throw new QueryException(NAME, "The input name is required.");
		List<String> descriptions = values("description");
		List<String> permissions = values("permissions");
		for (int i = 0; i < names.size(); i++)
		{
			// A role with no permissions# entry is sent with mask "0" and an empty description.
			client.call("AddRoleDef", "roleName", names.get(i), "description", in(descriptions, i, ""), "permissionMask", in(permissions, i, "0"));
			out("name", names.get(i));
			caller.pushOutput();
		}
	}

	private void updateRole() throws DataException
	{
		UserGroupClient client = users();
		String name = required("name");
		Map<String, String> current = null;
		// Same case-insensitive, last-match scan as updateGroup, over the web's roles.
		for (Map<String, String> role : client.collection("GetRoleCollectionFromWeb", "Role"))
			if (role.get("Name").equalsIgnoreCase(name))
				current = role;
		if (current == null)
			throw new QueryException(NAME, "The role " + name + " does not exist.");
		// The permission mask and description default to the role's current values.
		client.call("UpdateRoleDefInfo", "oldRoleName", name, "roleName", in("newname", name), "description", in("description", current.get("Description")),
				"permissionMask", in("permissions", current.get("BasePermissions")));
		out("name", in("newname", name));
		caller.pushOutput();
	}

	/** Signs in with the user and password (the inputs, else the connection's) and gives the cookies. */
	private void onlineCookie() throws DataException
	{
		OnlineCookieClient client = connect(new OnlineCookieClient());
		ColumnInfo connection = SharePointHelper.connectionRow(caller);
		// The user, password and STS URL inputs each override the connection's value when given.
		String user = in("user", connection.get("user"));
		String password = in("password", connection.get("password"));
		// connect() has already applied the connection, and these two settings are then set to
		// empty on this client before getCookies runs.
		client.config("User=");
		client.config("HttpCookies=");
		out("cookie", client.getCookies(user, password, in("stsurl", connection.get("stsurl"))));
		caller.pushOutput();
	}
}
