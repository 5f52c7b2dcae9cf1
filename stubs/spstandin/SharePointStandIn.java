// SharePoint stand-in for tests and local runs (not SharePoint itself); see the class comment below.
package spstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A stand-in for a SharePoint site, for tests and local runs; it is not SharePoint. An HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) holding an in-memory site: custom lists and a
 * document library with their fields, items, folders, documents (contents, versions, check-out),
 * attachments and views; users, groups, roles and a term set. It answers SharePoint's SOAP web
 * services (Lists, Views, UserGroup, Versions, Copy, TaxonomyClientService under /_vti_bin/),
 * HTTP GET/PUT of file contents, and plays the sign-in service of GetOnlineCookies
 * (/extSTS.srf, then /_forms/default.aspx?wa=wsignin1.0 hands out the FedAuth cookie).
 * Every request but sign-in needs HTTP Basic with the configured user and password, or that cookie.
 *
 * Start: java stubs/spstandin/SharePointStandIn.java PORT USER PASSWORD
 */
public class SharePointStandIn implements HttpHandler {
	static final String NS = "http://schemas.microsoft.com/sharepoint/soap/";
	final String user, password;
	HttpServer server;
	final Map<String, SList> lists = new LinkedHashMap<>();
	final List<Map<String, String>> users = new ArrayList<>(), groups = new ArrayList<>(), roles = new ArrayList<>();
	/** "g:" or "r:" plus the group or role name, to the login names in it. */
	final Map<String, Set<String>> members = new HashMap<>();
	/**
	 * Sign-in tokens are removed when used, but FedAuth cookies stay valid until the process ends;
	 * SharePoint's expire.
	 */
	final Set<String> tokens = new HashSet<>(), cookies = new HashSet<>();
	final String sspId = guid(), termSetId = guid();
	/** Terms of the term set: id, label, description, parent id. */
	final List<String[]> terms = new ArrayList<>();
	int nextPrincipal = 1;

	static class Field {
		String name, display, type, extra = "";
		boolean hidden, readOnly, fromBase, required;
		Field(String name, String display, String type, boolean hidden, boolean readOnly, boolean fromBase) {
			this.name = name; this.display = display; this.type = type; this.hidden = hidden; this.readOnly = readOnly; this.fromBase = fromBase;
		}
	}

	static class Ver {
		String label, created, by, comment;
		byte[] data;
	}

	static class Row extends LinkedHashMap<String, String> {
		byte[] data;
		List<Ver> versions = new ArrayList<>();
		boolean checkedOut;
		Map<String, byte[]> attachments = new LinkedHashMap<>();
		int id() { return Integer.parseInt(get("ID")); }
		boolean folder() { return "1".equals(get("FSObjType")); }
	}

	static class SList {
		String id = guid(), title, url, template, description = "", created = now(), modified = created;
		List<Field> fields = new ArrayList<>();
		TreeMap<Integer, Row> rows = new TreeMap<>();
		List<Map<String, String>> views = new ArrayList<>();
		int next = 1;
		boolean library() { return "101".equals(template); }
		Field field(String name) {
			for (Field f : fields) if (f.name.equalsIgnoreCase(name) || f.display.equalsIgnoreCase(name)) return f;
			return null;
		}
	}

	static class Fault extends Exception {
		String code;
		Fault(String code, String message) { super(message); this.code = code; }
	}

	public static void main(String[] args) throws Exception {
		SharePointStandIn s = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("SharePoint stand-in on http://127.0.0.1:" + s.getPort() + "/ (user " + args[1] + ")");
	}

	public static SharePointStandIn start(int port, String user, String password) throws Exception {
		SharePointStandIn s = new SharePointStandIn(user, password);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	SharePointStandIn(String user, String password) {
		this.user = user;
		this.password = password;
		addPrincipal(users, "Name", "Site Admin", "LoginName", user, "Email", "admin@example.com", "Notes", "", "IsSiteAdmin", "True", "IsDomainGroup", "False");
		addPrincipal(users, "Name", "Jane Doe", "LoginName", "jdoe", "Email", "jdoe@example.com", "Notes", "", "IsSiteAdmin", "False", "IsDomainGroup", "False");
		addPrincipal(groups, "Name", "Site Owners", "Description", "Owners of the site", "OwnerID", "1", "OwnerIsUser", "True");
		addPrincipal(groups, "Name", "Site Members", "Description", "Members of the site", "OwnerID", "1", "OwnerIsUser", "True");
		addPrincipal(roles, "Name", "Full Control", "Description", "Has full control.", "Type", "Administrator", "BasePermissions", "9223372036854775807", "Hidden", "False");
		addPrincipal(roles, "Name", "Contribute", "Description", "Can view, add, update and delete.", "Type", "Contributor", "BasePermissions", "1011030767", "Hidden", "False");
		addPrincipal(roles, "Name", "Read", "Description", "Can view pages and list items.", "Type", "Reader", "BasePermissions", "138612833", "Hidden", "False");
		member("g:Site Owners").add(user);
		member("g:Site Members").add("jdoe");
		member("r:Full Control").add(user);
		String north = guid();
		terms.add(new String[] {north, "North", "The northern region", ""});
		terms.add(new String[] {guid(), "North West", "Part of the north", north});
		terms.add(new String[] {guid(), "South", "The southern region", ""});

		SList cat = list("Categories", "Lists/Categories", "100");
		SList tasks = list("Tasks", "Lists/Tasks", "100");
		tasks.description = "Work to do";
		tasks.fields.add(new Field("Priority", "Priority", "Number", false, false, false));
		tasks.fields.add(new Field("Hours", "Hours", "Integer", false, false, false));
		tasks.fields.add(new Field("Done", "Done", "Boolean", false, false, false));
		tasks.fields.add(new Field("DueDate", "Due Date", "DateTime", false, false, false));
		tasks.fields.add(new Field("AssignedTo", "Assigned To", "User", false, false, false));
		Field lookup = new Field("Category", "Category", "Lookup", false, false, false);
		lookup.extra = " List=\"" + cat.id + "\" ShowField=\"Title\"";
		tasks.fields.add(lookup);
		Field calc = new Field("Cost", "Cost", "Calculated", false, true, false);
		calc.extra = " ResultType=\"Number\"";
		tasks.fields.add(calc);
		tasks.fields.add(new Field("Secret", "Secret", "Text", true, false, false));
		Field region = new Field("Region", "Region", "TaxonomyFieldType", false, false, false);
		region.extra = "<Customization><ArrayOfProperty><Property><Name>SspId</Name><Value>" + sspId + "</Value></Property>"
				+ "<Property><Name>TermSetId</Name><Value>" + termSetId + "</Value></Property></ArrayOfProperty></Customization>";
		tasks.fields.add(region);
		try {
			for (String c : new String[] {"Hardware", "Software"}) create(cat, map("Title", c), "");
			create(tasks, map("Title", "Order disks", "Priority", "2", "Hours", "4", "Done", "0", "DueDate", "2026-12-20 00:00:00", "AssignedTo", "2;#Jane Doe", "Category", "1;#Hardware"), "");
			create(tasks, map("Title", "Install editor", "Priority", "1", "Hours", "2", "Done", "1", "Category", "2;#Software"), "");
			create(tasks, map("Title", "Write report", "Priority", "3", "Hours", "8", "Done", "0"), "");
			SList docs = list("Documents", "Shared Documents", "101");
			Row readme = create(docs, map("FileLeafRef", "readme.txt", "Title", "Read me"), "");
			readme.data = "Welcome".getBytes(StandardCharsets.UTF_8);
			addVersion(readme, null);
		} catch (Fault f) {
			throw new IllegalStateException(f);
		}
	}

	Set<String> member(String key) { return members.computeIfAbsent(key, k -> new LinkedHashSet<>()); }

	Map<String, String> addPrincipal(List<Map<String, String>> to, String... kv) {
		Map<String, String> p = map("ID", "" + nextPrincipal++);
		p.putAll(map(kv));
		if (to == users) p.put("Sid", "S-1-5-21-" + (1000 + to.size()));
		to.add(p);
		return p;
	}

	SList list(String title, String url, String template) {
		SList l = new SList();
		l.title = title; l.url = url; l.template = template;
		String[][] base = {{"ID", "ID", "Counter", "r"}, {"Title", "Title", "Text", ""}, {"ContentType", "Content Type", "Computed", "r"},
				{"Created", "Created", "DateTime", "r"}, {"Modified", "Modified", "DateTime", "r"}, {"Author", "Created By", "User", "r"},
				{"Editor", "Modified By", "User", "r"}, {"_UIVersionString", "Version", "Text", "hr"}, {"Attachments", "Attachments", "Attachments", ""},
				{"FileRef", "URL Path", "Lookup", "hr"}, {"FileDirRef", "Path", "Lookup", "hr"}, {"FileLeafRef", "Name", "File", ""},
				{"FSObjType", "Item Type", "Lookup", "hr"}, {"EncodedAbsUrl", "Encoded Absolute URL", "Computed", "hr"},
				{"_ModerationStatus", "Approval Status", "ModStat", "hr"}, {"owshiddenversion", "owshiddenversion", "Integer", "hr"},
				{"CheckoutUser", "Checked Out To", "User", "hr"}, {"_CheckinComment", "Check In Comment", "Lookup", "hr"},
				{"File_x0020_Size", "File Size", "Lookup", "hr"}, {"File_x0020_Type", "File Type", "Text", "hr"}};
		for (String[] b : base) {
			Field f = new Field(b[0], b[1], b[2], b[3].contains("h"), b[3].contains("r"), true);
			if (f.name.equals("ID")) f.extra = " PrimaryKey=\"TRUE\"";
			if (f.name.equals("Title")) f.required = !l.library();
			l.fields.add(f);
		}
		Map<String, String> v = map("Name", guid(), "DisplayName", "All Items", "Type", "HTML", "DefaultView", "TRUE",
				"Url", url + "/AllItems.aspx", "ViewFields", "Title,Created", "Query", "", "RowLimit", "30");
		l.views.add(v);
		lists.put(l.id, l);
		return l;
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) {
		try {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
			byte[] body = ex.getRequestBody().readAllBytes();
			String method = ex.getRequestMethod();
			if (path.equalsIgnoreCase("/extSTS.srf")) {
				send(ex, 200, "application/soap+xml", signIn(new String(body, StandardCharsets.UTF_8)));
				return;
			}
			if (path.equalsIgnoreCase("/_forms/default.aspx")) {
				String token = new String(body, StandardCharsets.UTF_8).trim();
				if (!tokens.remove(token)) {
					send(ex, 403, "text/plain", "Invalid token");
					return;
				}
				String fedAuth = UUID.randomUUID().toString().replace("-", "");
				cookies.add(fedAuth);
				ex.getResponseHeaders().add("Set-Cookie", "rtFa=" + UUID.randomUUID().toString().replace("-", "") + "; path=/; secure; HttpOnly");
				ex.getResponseHeaders().add("Set-Cookie", "FedAuth=" + fedAuth + "; path=/; secure; HttpOnly");
				send(ex, 200, "text/html", "<html><body>Signed in</body></html>");
				return;
			}
			if (!authorized(ex)) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"SharePoint\"");
				send(ex, 401, "text/plain", "401 UNAUTHORIZED");
				return;
			}
			if (path.toLowerCase().startsWith("/_vti_bin/") && method.equals("POST")) {
				String xml;
				try {
					xml = soap(path.substring(10).toLowerCase(), body);
				} catch (Fault f) {
					send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
							+ "<detail><errorstring xmlns=\"" + NS + "\">" + x(f.getMessage()) + "</errorstring><errorcode xmlns=\"" + NS + "\">" + f.code + "</errorcode></detail></soap:Fault>"));
					return;
				}
				send(ex, 200, "text/xml; charset=utf-8", xml);
				return;
			}
			String rel = path.startsWith("/") ? path.substring(1) : path;
			if (method.equals("GET")) {
				byte[] data = fileContents(rel);
				if (data == null) send(ex, 404, "text/plain", "404 FILE NOT FOUND");
				else send(ex, 200, "application/octet-stream", data);
			} else if (method.equals("PUT")) {
				try {
					putFile(rel, body);
					send(ex, 201, "text/plain", "");
				} catch (Fault f) {
					send(ex, 409, "text/plain", f.getMessage());
				}
			} else
				send(ex, 405, "text/plain", "Method not allowed");
		} catch (Exception e) {
			try {
				send(ex, 500, "text/plain", String.valueOf(e));
			} catch (Exception ignored) {
			}
		}
	}

	boolean authorized(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			// Basic sign-in accepts only the one configured user. Users added later through
			// ensureUser or the seed data can be listed but can never sign in, unlike SharePoint
			// accounts.
			return up.equals(user + ":" + password);
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String c : cookie.split(";")) {
				c = c.trim();
				if (c.startsWith("FedAuth=") && cookies.contains(c.substring(8))) return true;
			}
		return false;
	}

	void send(HttpExchange ex, int status, String type, String text) throws Exception {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}

	/** The security token service: a SAML request with a user name token gives a binary token. */
	String signIn(String body) throws Exception {
		Element e = parse(body.getBytes(StandardCharsets.UTF_8));
		String u = text(find(e, "Username")), p = text(find(e, "Password"));
		if (!user.equals(u) || !password.equals(p))
			return "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body><S:Fault><S:Code><S:Value>S:Sender</S:Value></S:Code>"
					+ "<S:Reason><S:Text xml:lang=\"en-US\">Authentication Failure</S:Text></S:Reason></S:Fault></S:Body></S:Envelope>";
		String token = "t=" + UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		return "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><S:Body>"
				+ "<wst:RequestSecurityTokenResponse><wst:RequestedSecurityToken><wsse:BinarySecurityToken Id=\"Compact0\">" + x(token)
				+ "</wsse:BinarySecurityToken></wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse></S:Body></S:Envelope>";
	}

	// ---------------------------------------------------------------- SOAP

	String soap(String service, byte[] body) throws Exception {
		Element env = parse(body);
		Element bodyEl = find(env, "Body");
		Element m = bodyEl == null ? null : first(bodyEl);
		if (m == null) throw new Fault("0x80004005", "No SOAP method in the request.");
		String name = m.getLocalName(), ns = NS, result;
		switch (service) {
			case "lists.asmx": result = lists(name, m); break;
			case "views.asmx": result = views(name, m); break;
			case "usergroup.asmx": result = userGroup(name, m); ns = NS + "directory/"; break;
			case "versions.asmx": result = versions(name, m); break;
			case "copy.asmx": result = copy(name, m); break;
			case "taxonomyclientservice.asmx": result = taxonomy(name, m); ns = "http://schemas.microsoft.com/sharepoint/taxonomy/soap/"; break;
			default: throw new Fault("0x80004005", "Unknown service " + service);
		}
		return envelope("<" + name + "Response xmlns=\"" + ns + "\">" + result + "</" + name + "Response>");
	}

	static String envelope(String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + inner + "</soap:Body></soap:Envelope>";
	}

	static String res(String method, String inner) {
		return "<" + method + "Result>" + inner + "</" + method + "Result>";
	}

	SList findList(String name) throws Fault {
		if (name != null)
			for (SList l : lists.values())
				if (l.title.equalsIgnoreCase(name) || l.id.equalsIgnoreCase(name) || l.url.equalsIgnoreCase(name)
						|| l.url.substring(l.url.lastIndexOf('/') + 1).equalsIgnoreCase(name))
					return l;
		throw new Fault("0x82000006", "List does not exist. The page you selected contains a list that does not exist.  It may have been deleted by another user.");
	}

	String lists(String name, Element m) throws Exception {
		switch (name) {
			case "GetListCollection": {
				StringBuilder b = new StringBuilder("<Lists>");
				for (SList l : lists.values()) b.append(listXml(l, false));
				return res(name, b.append("</Lists>").toString());
			}
			case "GetList": return res(name, listXml(findList(param(m, "listName")), true));
			case "GetListItems": return res(name, getListItems(m));
			case "UpdateListItems": return res(name, updateListItems(findList(param(m, "listName")), find(m, "Batch")));
			case "AddAttachment": {
				Row r = item(findList(param(m, "listName")), param(m, "listItemID"));
				String file = param(m, "fileName");
				if (r.attachments.containsKey(file)) throw new Fault("0x81020067", "The specified name is already in use.");
				r.attachments.put(file, Base64.getDecoder().decode(param(m, "attachment").trim()));
				r.put("Attachments", "1");
				return res(name, x(attachmentUrl(findList(param(m, "listName")), r, file)));
			}
			case "GetAttachmentCollection": {
				SList l = findList(param(m, "listName"));
				Row r = item(l, param(m, "listItemID"));
				StringBuilder b = new StringBuilder("<Attachments>");
				for (String f : r.attachments.keySet()) b.append("<Attachment>").append(x(attachmentUrl(l, r, f))).append("</Attachment>");
				return res(name, b.append("</Attachments>").toString());
			}
			case "DeleteAttachment": {
				SList l = findList(param(m, "listName"));
				Row r = item(l, param(m, "listItemID"));
				String url = param(m, "url");
				String file = URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
				if (r.attachments.remove(file) == null) throw new Fault("0x81020030", "The attachment " + file + " does not exist.");
				if (r.attachments.isEmpty()) r.put("Attachments", "0");
				return "";
			}
			case "CheckOutFile": {
				Row r = fileRow(param(m, "pageUrl"));
				if (r.checkedOut) return res(name, "false");
				r.checkedOut = true;
				// The check-out always records the first user (the site admin), not the account
				// that sent the request as SharePoint would.
				r.put("CheckoutUser", "1;#" + users.get(0).get("Name"));
				return res(name, "true");
			}
			case "CheckInFile": {
				Row r = fileRow(param(m, "pageUrl"));
				if (!r.checkedOut) throw new Fault("0x81020015", "The file is not checked out.");
				r.checkedOut = false;
				r.remove("CheckoutUser");
				addVersion(r, param(m, "comment"));
				return res(name, "true");
			}
			case "UndoCheckOut": {
				Row r = fileRow(param(m, "pageUrl"));
				if (!r.checkedOut) return res(name, "false");
				r.checkedOut = false;
				r.remove("CheckoutUser");
				r.data = r.versions.get(r.versions.size() - 1).data;
				return res(name, "true");
			}
			default: throw new Fault("0x80004005", "Unknown method " + name);
		}
	}

	String listXml(SList l, boolean withFields) {
		StringBuilder b = new StringBuilder("<List ID=\"" + l.id + "\" Title=\"" + x(l.title) + "\" Description=\"" + x(l.description)
				+ "\" DefaultViewUrl=\"/" + x(l.url) + "/AllItems.aspx\" ServerTemplate=\"" + l.template + "\" BaseType=\"" + (l.library() ? 1 : 0)
				+ "\" Version=\"" + (l.fields.size()) + "\" Created=\"" + l.created + "\" Modified=\"" + l.modified + "\" ItemCount=\"" + l.rows.size()
				+ "\" EnableAttachments=\"" + (l.library() ? "False" : "True") + "\" EnableVersioning=\"" + (l.library() ? "True" : "False")
				+ "\" Hidden=\"False\" Ordered=\"False\" AllowDeletion=\"True\" Direction=\"none\" RootFolder=\"/" + x(l.url) + "\">");
		if (!withFields) return b.append("</List>").toString();
		b.append("<Fields>");
		for (Field f : l.fields) {
			b.append("<Field ID=\"{").append(UUID.nameUUIDFromBytes((l.id + f.name).getBytes())).append("}\" Type=\"").append(f.type)
					.append("\" Name=\"").append(f.name).append("\" StaticName=\"").append(f.name).append("\" DisplayName=\"").append(x(f.display)).append('"');
			if (f.hidden) b.append(" Hidden=\"TRUE\"");
			if (f.readOnly) b.append(" ReadOnly=\"TRUE\"");
			if (f.fromBase) b.append(" FromBaseType=\"TRUE\"");
			if (f.required) b.append(" Required=\"TRUE\"");
			if (f.extra.startsWith("<")) b.append('>').append(f.extra).append("</Field>");
			else b.append(f.extra).append("/>");
		}
		return b.append("</Fields></List>").toString();
	}

	Row item(SList l, String id) throws Fault {
		Row r = null;
		try {
			r = l.rows.get(Integer.parseInt(id.trim()));
		} catch (Exception ignored) {
		}
		if (r == null) throw new Fault("0x81020016", "Item does not exist. It may have been deleted by another user.");
		return r;
	}

	String attachmentUrl(SList l, Row r, String file) {
		return base() + (l.url.startsWith("Lists/") ? l.url : "Lists/" + l.url) + "/Attachments/" + r.id() + "/" + file;
	}

	String base() { return "http://127.0.0.1:" + getPort() + "/"; }

	/** The site-relative path of a full or relative URL. */
	String relPath(String url) {
		url = URLDecoder.decode(url.replace("+", "%2B"), StandardCharsets.UTF_8);
		int at = url.indexOf("://");
		if (at >= 0) url = url.substring(url.indexOf('/', at + 3) < 0 ? url.length() : url.indexOf('/', at + 3));
		while (url.startsWith("/")) url = url.substring(1);
		return url;
	}

	Row fileRow(String url) throws Fault {
		String p = relPath(url);
		for (SList l : lists.values())
			for (Row r : l.rows.values())
				if (p.equalsIgnoreCase(path(r))) return r;
		throw new Fault("0x80070002", "File Not Found.");
	}

	static String path(Row r) {
		String ref = r.get("FileRef");
		return ref.substring(ref.indexOf(";#") + 2);
	}

	byte[] fileContents(String rel) {
		String p = rel;
		String versionLabel = null;
		if (p.startsWith("_vti_history/")) {
			String[] parts = p.split("/", 3);
			int n = Integer.parseInt(parts[1]);
			versionLabel = (n / 512) + "." + (n % 512);
			p = parts[2];
		}
		for (SList l : lists.values()) {
			for (Row r : l.rows.values()) {
				if (p.equalsIgnoreCase(path(r)) && !r.folder()) {
					if (versionLabel == null) return r.data;
					for (Ver v : r.versions) if (v.label.equals(versionLabel)) return v.data;
					return null;
				}
				for (Map.Entry<String, byte[]> a : r.attachments.entrySet())
					if (attachmentUrl(l, r, a.getKey()).equalsIgnoreCase(base() + p)) return a.getValue();
			}
		}
		return null;
	}

	void putFile(String rel, byte[] data) throws Fault {
		SList lib = null;
		for (SList l : lists.values())
			if (l.library() && rel.toLowerCase().startsWith(l.url.toLowerCase() + "/")) lib = l;
		if (lib == null) throw new Fault("409", "No document library at " + rel);
		int slash = rel.lastIndexOf('/');
		String dir = rel.substring(0, slash), leaf = rel.substring(slash + 1);
		for (Row r : lib.rows.values())
			if (rel.equalsIgnoreCase(path(r))) {
				r.data = data;
				r.put("Modified", now());
				if (!r.checkedOut) addVersion(r, null);
				return;
			}
		Row r = create(lib, map("FileLeafRef", leaf), dir.substring(lib.url.length()));
		r.data = data;
		addVersion(r, null);
	}

	void addVersion(Row r, String comment) {
		Ver v = new Ver();
		v.label = (r.versions.size() + 1) + ".0";
		v.created = now();
		// Every version is credited to the first user, and labels are always whole numbers ("1.0",
		// "2.0"), so no minor or draft version is ever made.
		v.by = users.get(0).get("Name");
		v.comment = comment == null ? "" : comment;
		v.data = r.data;
		r.versions.add(v);
		r.put("_UIVersionString", v.label);
		r.put("owshiddenversion", "" + r.versions.size());
		r.put("File_x0020_Size", r.id() + ";#" + r.data.length);
		if (comment != null) r.put("_CheckinComment", r.id() + ";#" + comment);
	}

	/** Adds an item (a folder when FSObjType is 1) in the folder given relative to the list root. */
	Row create(SList l, Map<String, String> values, String folder) throws Fault {
		String dir = l.url + (folder == null || folder.isEmpty() || folder.equals("/") ? "" : "/" + folder.replaceAll("^/+|/+$", ""));
		if (!dir.equals(l.url) && !folderExists(l, dir)) throw new Fault("0x8107026f", "The folder " + dir + " does not exist.");
		Row r = new Row();
		int id = l.next++;
		r.put("ID", "" + id);
		boolean isFolder = "1".equals(values.get("FSObjType"));
		String leaf = values.containsKey("FileLeafRef") ? values.get("FileLeafRef") : values.getOrDefault("BaseName", isFolder || l.library() ? null : id + "_.000");
		if (leaf == null || leaf.isEmpty()) throw new Fault("0x81020073", "A file or folder name is required.");
		for (Row o : l.rows.values())
			if ((dir + "/" + leaf).equalsIgnoreCase(path(o))) throw new Fault("0x8107090d", "A file or folder with the name " + leaf + " already exists.");
		// Author and Editor are always the first user, whatever credentials came with the request,
		// while SharePoint records the signed-in user.
		String who = users.get(0).get("ID") + ";#" + users.get(0).get("Name");
		r.put("Title", isFolder ? leaf : "");
		r.put("ContentType", isFolder ? "Folder" : l.library() ? "Document" : "Item");
		r.put("Created", now());
		r.put("Modified", r.get("Created"));
		r.put("Author", who);
		r.put("Editor", who);
		r.put("_UIVersionString", "1.0");
		r.put("owshiddenversion", "1");
		r.put("Attachments", "0");
		r.put("_ModerationStatus", "0");
		r.put("FSObjType", isFolder ? "1" : "0");
		r.put("FileLeafRef", leaf);
		r.put("FileDirRef", id + ";#" + dir);
		r.put("FileRef", id + ";#" + dir + "/" + leaf);
		if (leaf.contains(".") && !isFolder) r.put("File_x0020_Type", leaf.substring(leaf.lastIndexOf('.') + 1));
		values.remove("FSObjType");
		values.remove("BaseName");
		values.remove("FileLeafRef");
		update(l, r, values);
		l.rows.put(id, r);
		l.modified = now();
		return r;
	}

	boolean folderExists(SList l, String dir) {
		for (Row r : l.rows.values()) if (r.folder() && dir.equalsIgnoreCase(path(r))) return true;
		return false;
	}

	void update(SList l, Row r, Map<String, String> values) throws Fault {
		for (Map.Entry<String, String> e : values.entrySet()) {
			Field f = l.field(e.getKey());
			if (f == null) throw new Fault("0x80070057", "Invalid field name: " + e.getKey());
			if (f.readOnly) continue;
			String v = e.getValue() == null ? "" : e.getValue();
			if (!v.isEmpty()) {
				if (f.type.equals("Number") || f.type.equals("Integer")) {
					try {
						if (f.type.equals("Integer")) Integer.parseInt(v);
						else Double.parseDouble(v);
					} catch (NumberFormatException nf) {
						throw new Fault("0x80020005", "Invalid " + f.type.toLowerCase() + " value for " + f.name + ": " + v);
					}
				} else if (f.type.equals("Boolean"))
					v = v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") ? "1" : "0";
				else if (f.type.equals("DateTime"))
					v = v.replace('T', ' ').replace("Z", "");
			}
			if (v.isEmpty()) r.remove(f.name);
			else r.put(f.name, v);
		}
		// Cost is worked out in code as Priority times Hours for any list that has a field named
		// Cost, for example 2 × 4 = 8.0; no formula is stored or evaluated, unlike a SharePoint
		// calculated column.
		if (l.field("Cost") != null && r.containsKey("Priority"))
			r.put("Cost", "" + Double.parseDouble(r.get("Priority")) * Integer.parseInt(r.getOrDefault("Hours", "0")));
		r.put("Modified", now());
	}

	String getListItems(Element m) throws Exception {
		SList l = findList(param(m, "listName"));
		Element query = find(m, "Query"), opts = find(m, "QueryOptions"), viewFields = find(m, "ViewFields");
		String viewName = param(m, "viewName");
		// A named view is only checked for existence. Its Query, ViewFields and RowLimit are not
		// applied, which SharePoint does when the request leaves them out.
		if (viewName != null && !viewName.isEmpty() && view(l, viewName) == null) throw new Fault("0x82000005", "View does not exist.");
		Element where = query == null ? null : find(query, "Where");
		int limit = 0;
		try {
			limit = Integer.parseInt(param(m, "rowLimit").trim());
		} catch (Exception ignored) {
		}
		String scope = "", folder = null;
		int after = 0;
		if (opts != null) {
			Element va = find(opts, "ViewAttributes"), paging = find(opts, "Paging"), fo = find(opts, "Folder");
			if (va != null) scope = va.getAttribute("Scope");
			if (fo != null && !text(fo).isEmpty()) folder = relPath(text(fo));
			if (paging != null) {
				String pos = paging.getAttribute("ListItemCollectionPositionNext");
				for (String kv : pos.split("&"))
					if (kv.startsWith("p_ID=")) after = Integer.parseInt(kv.substring(5));
			}
		}
		String dir = folder == null ? l.url : folder;
		List<Field> fields = new ArrayList<>();
		if (viewFields != null)
			for (Node n = viewFields.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && l.field(((Element) n).getAttribute("Name")) != null)
					fields.add(l.field(((Element) n).getAttribute("Name")));
		if (fields.isEmpty()) fields = l.fields;
		StringBuilder rows = new StringBuilder();
		int count = 0, last = 0;
		String next = null;
		// Rows always come back in ID order, because only the Where part of the Query is read and
		// an OrderBy is ignored.
		for (Row r : l.rows.tailMap(after, false).values()) {
			String rdir = r.get("FileDirRef").substring(r.get("FileDirRef").indexOf(";#") + 2);
			boolean recursive = scope.startsWith("Recursive");
			if (recursive ? !(rdir + "/").toLowerCase().startsWith(dir.toLowerCase() + "/") : !rdir.equalsIgnoreCase(dir)) continue;
			if (r.folder() && (scope.equals("Recursive") || scope.equals("FilesOnly"))) continue;
			if (where != null && !matches(l, r, first(where))) continue;
			if (limit > 0 && count == limit) {
				next = "Paged=TRUE&p_ID=" + last;
				break;
			}
			count++;
			last = r.id();
			rows.append(rowXml(l, r, fields));
		}
		return "<listitems xmlns:s=\"uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882\" xmlns:dt=\"uuid:C2F41010-65B3-11d1-A29F-00AA00C14882\" xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\">"
				+ "<rs:data ItemCount=\"" + count + "\"" + (next == null ? "" : " ListItemCollectionPositionNext=\"" + x(next) + "\"") + ">" + rows + "</rs:data></listitems>";
	}

	String rowXml(SList l, Row r, List<Field> fields) {
		StringBuilder b = new StringBuilder("<z:row");
		Set<String> done = new HashSet<>();
		for (String always : new String[] {"ID", "FileRef", "owshiddenversion"}) {
			b.append(" ows_").append(always).append("=\"").append(x(r.get(always))).append('"');
			done.add(always);
		}
		for (Field f : fields) {
			String v = f.name.equals("EncodedAbsUrl") ? base() + path(r).replace(" ", "%20") : r.get(f.name);
			if (v != null && !v.isEmpty() && done.add(f.name)) b.append(" ows_").append(f.name).append("=\"").append(x(v)).append('"');
		}
		return b.append(" />").toString();
	}

	boolean matches(SList l, Row r, Element c) throws Fault {
		String op = c.getLocalName();
		if (op.equals("And") || op.equals("Or")) {
			List<Element> parts = children(c);
			if (parts.size() != 2) throw new Fault("0x80004005", "Cannot complete this action. " + op + " needs two conditions.");
			boolean a = matches(l, r, parts.get(0));
			return op.equals("And") ? a && matches(l, r, parts.get(1)) : a || matches(l, r, parts.get(1));
		}
		Element ref = find(c, "FieldRef"), val = find(c, "Value");
		Field f = ref == null ? null : l.field(ref.getAttribute("Name"));
		if (f == null) throw new Fault("0x80070057", "One or more field types are not installed properly. Go to the list settings page to delete these fields.");
		String have = r.get(f.name);
		if (have != null && have.contains(";#"))
			have = "TRUE".equalsIgnoreCase(ref.getAttribute("LookupId")) ? have.substring(0, have.indexOf(";#")) : have.substring(have.indexOf(";#") + 2);
		if (op.equals("IsNull")) return have == null || have.isEmpty();
		if (op.equals("IsNotNull")) return have != null && !have.isEmpty();
		if (val == null) throw new Fault("0x80004005", "Cannot complete this action. " + op + " needs a Value.");
		String want = text(val), type = val.getAttribute("Type");
		if (f.name.equals("FileRef") || f.name.equals("FileDirRef")) want = relPath(want);
		if (have == null) return op.equals("Neq");
		int cmp;
		if (type.matches("Number|Integer|Counter|Currency")) {
			try {
				cmp = Double.compare(Double.parseDouble(have), Double.parseDouble(want));
			} catch (NumberFormatException e) {
				throw new Fault("0x80020005", "Cannot complete this action. " + want + " is not a number.");
			}
		} else if (type.equals("Boolean"))
			cmp = have.equals(want.equals("1") || want.equalsIgnoreCase("true") ? "1" : "0") ? 0 : 1;
		else if (type.equals("DateTime"))
			cmp = have.compareTo(want.replace('T', ' ').replace("Z", ""));
		else
			cmp = have.compareToIgnoreCase(want);
		switch (op) {
			case "Eq": return cmp == 0;
			case "Neq": return cmp != 0;
			case "Gt": return cmp > 0;
			case "Lt": return cmp < 0;
			case "Geq": return cmp >= 0;
			case "Leq": return cmp <= 0;
			case "Contains": return have.toLowerCase().contains(want.toLowerCase());
			case "BeginsWith": return have.toLowerCase().startsWith(want.toLowerCase());
			default: throw new Fault("0x80004005", "Cannot complete this action. Unknown CAML element " + op + ".");
		}
	}

	String updateListItems(SList l, Element batch) throws Exception {
		if (batch == null) throw new Fault("0x80004005", "No Batch in the updates.");
		String root = batch.getAttribute("RootFolder");
		StringBuilder b = new StringBuilder("<Results xmlns:z=\"#RowsetSchema\">");
		boolean stop = "Return".equalsIgnoreCase(batch.getAttribute("OnError"));
		for (Element method : children(batch)) {
			String cmd = method.getAttribute("Cmd");
			Map<String, String> values = new LinkedHashMap<>();
			for (Element f : children(method)) values.put(f.getAttribute("Name"), text(f));
			Row r = null;
			String error = null;
			try {
				if (cmd.equals("New")) {
					values.remove("ID");
					String folder = root.isEmpty() ? "" : relPath(root);
					if (folder.toLowerCase().startsWith(l.url.toLowerCase())) folder = folder.substring(l.url.length());
					r = create(l, values, folder);
				} else {
					r = item(l, values.remove("ID"));
					values.remove("FileRef");
					if (cmd.equals("Update")) {
						// An owshiddenversion sent with the update is skipped as read-only, so a
						// stale value never causes the version-conflict error SharePoint returns.
						update(l, r, values);
						r.put("owshiddenversion", "" + (Integer.parseInt(r.get("owshiddenversion")) + 1));
					}
					else if (cmd.equals("Delete")) {
						String p = path(r) + "/";
						l.rows.values().removeIf(o -> (path(o) + "/").toLowerCase().startsWith(p.toLowerCase()));
						l.modified = now();
					} else
						throw new Fault("0x80004005", "Unknown Cmd " + cmd);
				}
			} catch (Fault f) {
				error = "<ErrorCode>" + f.code + "</ErrorCode><ErrorText>" + x(f.getMessage()) + "</ErrorText>";
			}
			b.append("<Result ID=\"").append(x(method.getAttribute("ID"))).append(',').append(cmd).append("\">");
			if (error != null) b.append(error);
			else b.append("<ErrorCode>0x00000000</ErrorCode>").append(cmd.equals("Delete") ? "" : rowXml(l, r, l.fields));
			b.append("</Result>");
			if (error != null && stop) break;
		}
		return b.append("</Results>").toString();
	}

	// ---------------------------------------------------------------- Views

	Map<String, String> view(SList l, String name) {
		for (Map<String, String> v : l.views)
			if (v.get("Name").equalsIgnoreCase(name) || v.get("DisplayName").equalsIgnoreCase(name)) return v;
		return null;
	}

	String viewXml(Map<String, String> v, boolean full) {
		String head = "<View Name=\"" + v.get("Name") + "\" DisplayName=\"" + x(v.get("DisplayName")) + "\" Type=\"" + v.get("Type") + "\" Url=\"/" + x(v.get("Url"))
				+ "\"" + ("TRUE".equals(v.get("DefaultView")) ? " DefaultView=\"TRUE\"" : "");
		if (!full) return head + "/>";
		StringBuilder b = new StringBuilder(head).append("><Query>").append(v.get("Query")).append("</Query><ViewFields>");
		for (String f : v.get("ViewFields").split(",")) if (!f.isEmpty()) b.append("<FieldRef Name=\"").append(x(f)).append("\"/>");
		return b.append("</ViewFields><RowLimit Paged=\"TRUE\">").append(v.get("RowLimit")).append("</RowLimit></View>").toString();
	}

	String views(String name, Element m) throws Exception {
		SList l = findList(param(m, "listName"));
		Map<String, String> v = null;
		if (!name.equals("GetViewCollection") && !name.equals("AddView")) {
			v = view(l, param(m, "viewName"));
			if (v == null) throw new Fault("0x82000005", "View does not exist.");
		}
		switch (name) {
			case "GetViewCollection": {
				StringBuilder b = new StringBuilder("<Views>");
				for (Map<String, String> w : l.views) b.append(viewXml(w, false));
				return res(name, b.append("</Views>").toString());
			}
			case "GetView": return res(name, viewXml(v, true));
			case "AddView":
				String title = param(m, "viewName");
				if (title == null || title.isEmpty()) throw new Fault("0x80004005", "A view name is required.");
				if (view(l, title) != null) throw new Fault("0x80004005", "A view named " + title + " already exists.");
				v = map("Name", guid(), "DisplayName", title, "Type", orElse(param(m, "type"), "HTML").toUpperCase(), "DefaultView", "FALSE",
						"Url", l.url + "/" + title.replace(" ", "") + ".aspx", "ViewFields", "", "Query", "", "RowLimit", "30");
				l.views.add(v);
			case "UpdateView":
				Element vf = find(m, "ViewFields"), q = find(m, "Query"), props = find(m, "View"), rl = find(m, "RowLimit");
				if (vf != null) {
					StringBuilder f = new StringBuilder();
					for (Element e : children(vf)) f.append(f.length() == 0 ? "" : ",").append(e.getAttribute("Name"));
					v.put("ViewFields", f.toString());
				}
				if (q != null) v.put("Query", inner(q));
				if (rl != null && !text(rl).isEmpty()) v.put("RowLimit", text(rl));
				if (props != null && !props.getAttribute("Type").isEmpty()) v.put("Type", props.getAttribute("Type"));
				if (props != null && !props.getAttribute("DisplayName").isEmpty()) v.put("DisplayName", props.getAttribute("DisplayName"));
				String makeDefault = param(m, "makeViewDefault");
				if ("true".equalsIgnoreCase(makeDefault) || props != null && "TRUE".equalsIgnoreCase(props.getAttribute("DefaultView"))) {
					for (Map<String, String> w : l.views) w.put("DefaultView", "FALSE");
					v.put("DefaultView", "TRUE");
				}
				return res(name, viewXml(v, true));
			case "DeleteView":
				if ("TRUE".equals(v.get("DefaultView"))) throw new Fault("0x80004005", "The default view of a list cannot be deleted.");
				l.views.remove(v);
				return "";
			default: throw new Fault("0x80004005", "Unknown method " + name);
		}
	}

	// ---------------------------------------------------------------- UserGroup

	Map<String, String> principal(List<Map<String, String>> in, String key, String value, String what) throws Fault {
		for (Map<String, String> p : in) if (p.get(key).equalsIgnoreCase(value == null ? "" : value)) return p;
		throw new Fault("0x80131600", what + " cannot be found.");
	}

	String principals(String tag, List<Map<String, String>> in, Set<String> only, String key) {
		StringBuilder b = new StringBuilder("<" + tag + "s>");
		for (Map<String, String> p : in) {
			if (only != null && !only.contains(p.get(key))) continue;
			b.append('<').append(tag);
			for (Map.Entry<String, String> e : p.entrySet()) b.append(' ').append(e.getKey()).append("=\"").append(x(e.getValue())).append('"');
			b.append("/>");
		}
		return b.append("</").append(tag).append("s>").toString();
	}

	Set<String> namesOf(String prefix, String login) {
		Set<String> s = new HashSet<>();
		for (Map.Entry<String, Set<String>> e : members.entrySet())
			if (e.getKey().startsWith(prefix) && e.getValue().stream().anyMatch(login::equalsIgnoreCase)) s.add(e.getKey().substring(2));
		return s;
	}

	Map<String, String> ensureUser(Element m) throws Fault {
		String login = param(m, "userLoginName");
		if (login == null || login.isEmpty()) throw new Fault("0x80131600", "A user login name is required.");
		for (Map<String, String> u : users) if (u.get("LoginName").equalsIgnoreCase(login)) return u;
		return addPrincipal(users, "Name", orElse(param(m, "userName"), login), "LoginName", login, "Email", orElse(param(m, "userEmail"), ""),
				"Notes", orElse(param(m, "userNotes"), ""), "IsSiteAdmin", "False", "IsDomainGroup", "False");
	}

	String userGroup(String name, Element m) throws Exception {
		String inner;
		switch (name) {
			case "GetUserCollectionFromSite": inner = principals("User", users, null, null); break;
			case "GetUserCollectionFromGroup": inner = principals("User", users, member("g:" + principal(groups, "Name", param(m, "groupName"), "Group").get("Name")), "LoginName"); break;
			case "GetUserCollectionFromRole": inner = principals("User", users, member("r:" + principal(roles, "Name", param(m, "roleName"), "Role").get("Name")), "LoginName"); break;
			case "GetUserInfo": inner = principals("User", users, Set.of(principal(users, "LoginName", param(m, "userLoginName"), "User").get("LoginName")), "LoginName"); break;
			case "GetGroupCollectionFromSite": inner = principals("Group", groups, null, null); break;
			case "GetGroupCollectionFromUser": inner = principals("Group", groups, namesOf("g:", principal(users, "LoginName", param(m, "userLoginName"), "User").get("LoginName")), "Name"); break;
			case "GetRoleCollectionFromWeb": inner = principals("Role", roles, null, null); break;
			case "GetRoleCollectionFromUser": inner = principals("Role", roles, namesOf("r:", principal(users, "LoginName", param(m, "userLoginName"), "User").get("LoginName")), "Name"); break;
			case "UpdateUserInfo": {
				Map<String, String> u = principal(users, "LoginName", param(m, "userLoginName"), "User");
				u.put("Name", orElse(param(m, "userName"), u.get("Name")));
				u.put("Email", orElse(param(m, "userEmail"), u.get("Email")));
				u.put("Notes", orElse(param(m, "userNotes"), u.get("Notes")));
				return "";
			}
			case "RemoveUserFromSite": {
				Map<String, String> u = principal(users, "LoginName", param(m, "userLoginName"), "User");
				users.remove(u);
				for (Set<String> s : members.values()) s.removeIf(u.get("LoginName")::equalsIgnoreCase);
				return "";
			}
			case "AddUserToGroup": case "AddUserToRole": {
				boolean g = name.endsWith("Group");
				Map<String, String> target = g ? principal(groups, "Name", param(m, "groupName"), "Group") : principal(roles, "Name", param(m, "roleName"), "Role");
				member((g ? "g:" : "r:") + target.get("Name")).add(ensureUser(m).get("LoginName"));
				return "";
			}
			case "RemoveUserFromGroup": case "RemoveUserFromRole": {
				boolean g = name.endsWith("Group");
				Map<String, String> target = g ? principal(groups, "Name", param(m, "groupName"), "Group") : principal(roles, "Name", param(m, "roleName"), "Role");
				String login = principal(users, "LoginName", param(m, "userLoginName"), "User").get("LoginName");
				if (!member((g ? "g:" : "r:") + target.get("Name")).removeIf(login::equalsIgnoreCase))
					throw new Fault("0x80131600", "The user " + login + " is not in " + target.get("Name") + ".");
				return "";
			}
			case "AddGroup": {
				String g = param(m, "groupName");
				if (g == null || g.isEmpty()) throw new Fault("0x80131600", "A group name is required.");
				for (Map<String, String> o : groups) if (o.get("Name").equalsIgnoreCase(g)) throw new Fault("0x80131600", "The specified name is already in use.");
				String owner = param(m, "ownerIdentifier");
				boolean ownerIsUser = !"group".equalsIgnoreCase(param(m, "ownerType"));
				Map<String, String> o = principal(ownerIsUser ? users : groups, ownerIsUser ? "LoginName" : "Name", owner, "Owner");
				addPrincipal(groups, "Name", g, "Description", orElse(param(m, "description"), ""), "OwnerID", o.get("ID"), "OwnerIsUser", ownerIsUser ? "True" : "False");
				String def = param(m, "defaultUserLoginName");
				if (def != null && !def.isEmpty()) member("g:" + g).add(principal(users, "LoginName", def, "User").get("LoginName"));
				return "";
			}
			case "UpdateGroupInfo": {
				Map<String, String> g = principal(groups, "Name", param(m, "oldGroupName"), "Group");
				String newName = orElse(param(m, "groupName"), g.get("Name"));
				Set<String> in = members.remove("g:" + g.get("Name"));
				if (in != null) members.put("g:" + newName, in);
				g.put("Name", newName);
				g.put("Description", orElse(param(m, "description"), g.get("Description")));
				String owner = param(m, "ownerIdentifier");
				if (owner != null && !owner.isEmpty()) {
					boolean ownerIsUser = !"group".equalsIgnoreCase(param(m, "ownerType"));
					g.put("OwnerID", principal(ownerIsUser ? users : groups, ownerIsUser ? "LoginName" : "Name", owner, "Owner").get("ID"));
					g.put("OwnerIsUser", ownerIsUser ? "True" : "False");
				}
				return "";
			}
			case "RemoveGroup": {
				Map<String, String> g = principal(groups, "Name", param(m, "groupName"), "Group");
				groups.remove(g);
				members.remove("g:" + g.get("Name"));
				return "";
			}
			case "AddRoleDef": {
				String r = param(m, "roleName");
				if (r == null || r.isEmpty()) throw new Fault("0x80131600", "A role name is required.");
				for (Map<String, String> o : roles) if (o.get("Name").equalsIgnoreCase(r)) throw new Fault("0x80131600", "The specified name is already in use.");
				addPrincipal(roles, "Name", r, "Description", orElse(param(m, "description"), ""), "Type", "None", "BasePermissions", orElse(param(m, "permissionMask"), "0"), "Hidden", "False");
				return "";
			}
			case "UpdateRoleDefInfo": {
				Map<String, String> r = principal(roles, "Name", param(m, "oldRoleName"), "Role");
				String newName = orElse(param(m, "roleName"), r.get("Name"));
				Set<String> in = members.remove("r:" + r.get("Name"));
				if (in != null) members.put("r:" + newName, in);
				r.put("Name", newName);
				r.put("Description", orElse(param(m, "description"), r.get("Description")));
				r.put("BasePermissions", orElse(param(m, "permissionMask"), r.get("BasePermissions")));
				return "";
			}
			case "RemoveRole": {
				Map<String, String> r = principal(roles, "Name", param(m, "roleName"), "Role");
				roles.remove(r);
				members.remove("r:" + r.get("Name"));
				return "";
			}
			default: throw new Fault("0x80004005", "Unknown method " + name);
		}
		return res(name, "<" + name + ">" + inner + "</" + name + ">");
	}

	// ---------------------------------------------------------------- Versions, Copy, Taxonomy

	String versions(String name, Element m) throws Exception {
		if (!name.equals("GetVersions")) throw new Fault("0x80004005", "Unknown method " + name);
		Row r = fileRow(param(m, "fileName"));
		StringBuilder b = new StringBuilder("<results><list id=\"\"/><versioning enabled=\"1\"/><settings url=\"\"/>");
		for (int i = r.versions.size() - 1; i >= 0; i--) {
			Ver v = r.versions.get(i);
			String url = i == r.versions.size() - 1 ? base() + path(r)
					: base() + "_vti_history/" + (512 * Integer.parseInt(v.label.substring(0, v.label.indexOf('.')))) + "/" + path(r);
			b.append("<result version=\"").append(i == r.versions.size() - 1 ? "@" : "").append(v.label).append("\" url=\"").append(x(url))
					.append("\" created=\"").append(v.created).append("\" createdBy=\"").append(x(v.by)).append("\" size=\"").append(v.data.length)
					.append("\" comments=\"").append(x(v.comment)).append("\"/>");
		}
		return res(name, b.append("</results>").toString());
	}

	String copy(String name, Element m) throws Exception {
		if (!name.equals("CopyIntoItemsLocal")) throw new Fault("0x80004005", "Unknown method " + name);
		Row src = fileRow(param(m, "SourceUrl"));
		StringBuilder b = new StringBuilder("<CopyIntoItemsLocalResult>0</CopyIntoItemsLocalResult><Results>");
		for (Element d : children(find(m, "DestinationUrls"))) {
			String dest = text(d), code = "Success", msg = "";
			try {
				putFile(relPath(dest), src.data);
				Row copy = fileRow(dest);
				if (src.containsKey("Title")) copy.put("Title", src.get("Title"));
			} catch (Fault f) {
				code = "DestinationInvalid";
				msg = f.getMessage();
			}
			b.append("<CopyResult ErrorCode=\"").append(code).append("\"").append(msg.isEmpty() ? "" : " ErrorMessage=\"" + x(msg) + "\"")
					.append(" DestinationUrl=\"").append(x(dest)).append("\"/>");
		}
		return b.append("</Results>").toString();
	}

	String taxonomy(String name, Element m) throws Exception {
		if (!name.equals("GetTermSets")) throw new Fault("0x80004005", "Unknown method " + name);
		String ssp = text(find(parse(orElse(param(m, "sharedServiceIds"), "<x/>").getBytes(StandardCharsets.UTF_8)), "sspId"));
		String ts = text(find(parse(orElse(param(m, "termSetIds"), "<x/>").getBytes(StandardCharsets.UTF_8)), "termSetId"));
		// Only the single term set built in the constructor is served; any other SSP or term set
		// id gives a fault.
		if (!sspId.equalsIgnoreCase(ssp) || !termSetId.equalsIgnoreCase(ts)) throw new Fault("0x80004005", "The term set " + ts + " was not found.");
		StringBuilder b = new StringBuilder("<Container><TermStore><TS a9=\"" + termSetId + "\" a12=\"Regions\" a11=\"Sales regions\" a16=\"false\" a68=\"" + x(user) + "\"/>");
		for (String[] t : terms) {
			String parentPath = "", parentIds = "";
			boolean children = false;
			for (String[] o : terms) {
				if (o[0].equals(t[3])) { parentPath = o[1] + ";"; parentIds = o[0] + ";"; }
				if (o[3].equals(t[0])) children = true;
			}
			b.append("<T a9=\"").append(t[0]).append("\" a21=\"false\" a69=\"").append(children).append("\"><DS><TD a11=\"").append(x(t[2]))
					.append("\"/></DS><LS><TL a32=\"").append(x(t[1])).append("\" a31=\"true\"/></LS><TMS><TM a24=\"").append(termSetId)
					.append("\" a12=\"Regions\" a40=\"").append(x(parentPath + t[1])).append("\" a45=\"").append(parentIds).append(t[0])
					.append("\" a17=\"true\" a67=\"").append(t[3]).append("\" a25=\"\"/></TMS></T>");
		}
		return res(name, x(b.append("</TermStore></Container>").toString()));
	}

	// ---------------------------------------------------------------- helpers

	static Element parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	/** The first element of that local name at or under e (depth first). */
	static Element find(Element e, String local) {
		if (e == null) return null;
		if (local.equals(e.getLocalName())) return e;
		for (Element c : children(e)) {
			Element f = find(c, local);
			if (f != null) return f;
		}
		return null;
	}

	static List<Element> children(Element e) {
		List<Element> l = new ArrayList<>();
		if (e != null)
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) l.add((Element) n);
		return l;
	}

	static Element first(Element e) {
		List<Element> c = children(e);
		return c.isEmpty() ? null : c.get(0);
	}

	static String text(Element e) { return e == null ? "" : e.getTextContent().trim(); }

	/** A direct parameter of the SOAP method, or null when absent. */
	static String param(Element m, String name) {
		for (Element c : children(m)) if (c.getLocalName().equals(name)) return c.getTextContent();
		return null;
	}

	/** The inner XML of an element (a view's Query). */
	static String inner(Element e) throws Exception {
		StringBuilder b = new StringBuilder();
		javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty("omit-xml-declaration", "yes");
		for (Element c : children(e)) {
			java.io.StringWriter w = new java.io.StringWriter();
			t.transform(new javax.xml.transform.dom.DOMSource(c), new javax.xml.transform.stream.StreamResult(w));
			b.append(w.toString().replaceAll(" xmlns=\"[^\"]*\"", ""));
		}
		return b.toString();
	}

	static String orElse(String s, String d) { return s == null || s.isEmpty() ? d : s; }

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String guid() { return "{" + UUID.randomUUID().toString().toUpperCase() + "}"; }

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	static String x(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
