/*
 * Calls SharePoint's Lists.asmx service through the inherited invoke, find, all and attributes
 * helpers. setListName, setQuery, setNextPage and the config settings feed sendRequest, which
 * builds the GetListItems parameters, stores the returned rows and the next-page token, and
 * reports each row to the optional handler. After that, rows are read by index: getRowCount and
 * getFieldCount, then selectField followed by getFieldName or getFieldValue. The remaining methods
 * each make one independent service call.
 */
package DalmeRa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * SharePoint's Lists web service (/_vti_bin/Lists.asmx). sendRequest runs GetListItems for the
 * list with the settings ViewId, IncludedFields (ViewFields), RowLimit, QueryOptions or Subfolder,
 * Scope and ExpandRecurrence, the CAML query and the paging token; the rows come back as ows_
 * fields, one field selected at a time. The other members wrap the service's other methods.
 */
public class ListsClient extends SoapServiceClient
{
	/**
	 * The handler is null when the no-argument constructor is used, and every callback checks for
	 * that.
	 */
	private final ListEventHandler handler;
	private String listName = "";
	private String query = "";
	private String nextPage = "";
	/**
	 * The token taken from the last response. Passing it back through setNextPage before the next
	 * sendRequest reads the following page.
	 */
	private String nextPageToken = "";
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	/**
	 * Runs parallel to rows with one entry per row; an entry stays null until selectField is
	 * called for that row.
	 */
	private List<String[]> selected = new ArrayList<String[]>();

	public ListsClient(ListEventHandler handler)
	{
		this.handler = handler;
	}

	public ListsClient()
	{
		this(null);
	}

	public void setListName(String listName)
	{
		this.listName = listName == null ? "" : listName;
	}

	/** A CAML query: a Query element or only its Where/OrderBy elements. */
	public void setQuery(String query)
	{
		// The query is trimmed so that the "<Query" check in sendRequest sees the opening tag.
		this.query = query == null ? "" : query.trim();
	}

	/** The ListItemCollectionPositionNext token of the page to read. */
	public void setNextPage(String nextPage)
	{
		this.nextPage = nextPage == null ? "" : nextPage;
	}

	public String getNextPageToken()
	{
		return nextPageToken;
	}

	public void sendRequest() throws ServiceCallException
	{
		StringBuilder p = new StringBuilder(param("listName", listName));
		if (config("ViewId").length() > 0)
			p.append(param("viewName", config("ViewId")));
		if (query.length() > 0)
			p.append("<query>").append(query.startsWith("<Query") ? query : "<Query>" + query + "</Query>").append("</query>");
		if (config("IncludedFields").length() > 0)
		{
			p.append("<viewFields><ViewFields>");
			// IncludedFields is comma-separated and blank entries are skipped, so "Title, ,ID"
			// produces FieldRefs for Title and ID only.
			for (String field : config("IncludedFields").split(","))
				if (field.trim().length() > 0)
					p.append("<FieldRef Name=\"").append(esc(field.trim())).append("\"/>");
			p.append("</ViewFields></viewFields>");
		}
		// An empty RowLimit or "-1" sends no rowLimit parameter at all.
		if (config("RowLimit").length() > 0 && !config("RowLimit").equals("-1"))
			p.append(param("rowLimit", config("RowLimit")));
		p.append("<queryOptions>").append(queryOptions()).append("</queryOptions>");

		Element data = find(invoke("Lists.asmx", SOAP_NS, "GetListItems", p.toString()), "data");
		// With no data element the token is ""; on the DOM, getAttribute also returns "" when the
		// attribute is absent.
		nextPageToken = data == null ? "" : data.getAttribute("ListItemCollectionPositionNext");
		rows = new ArrayList<Map<String, String>>();
		selected = new ArrayList<String[]>();
		for (Element row : children(data, "row"))
		{
			Map<String, String> values = attributes(row);
			// The index is the row's position in rows, which is the row number that handlers and
			// getRow use.
			int index = rows.size();
			rows.add(values);
			// The null placeholder keeps selected aligned with rows.
			selected.add(null);
			String id = values.get("ows_ID");
			if (handler != null)
			{
				handler.onRowStart(index, id);
				for (Map.Entry<String, String> field : values.entrySet())
					handler.onRowField(index, field.getKey(), field.getValue(), id);
			}
		}
		if (handler != null)
			handler.onMessage(rows.size() + " rows read from " + listName + ".");
	}

	private String queryOptions()
	{
		String given = config("QueryOptions").trim();
		if (given.length() > 0)
			return given.startsWith("<QueryOptions") ? given : "<QueryOptions>" + given + "</QueryOptions>";
		StringBuilder o = new StringBuilder("<QueryOptions><IncludeMandatoryColumns>FALSE</IncludeMandatoryColumns><DateInUtc>TRUE</DateInUtc>");
		if (nextPage.length() > 0)
			o.append("<Paging ListItemCollectionPositionNext=\"").append(esc(nextPage)).append("\"/>");
		String scope = config("Scope");
		String subfolder = config("Subfolder");
		// Subfolder "*" forces RecursiveAll over any configured Scope. Any other non-empty
		// Subfolder becomes a Folder element, and Scope still applies alongside it.
		if (subfolder.equals("*"))
			scope = "RecursiveAll";
		else if (subfolder.length() > 0)
			o.append("<Folder>").append(esc(subfolder)).append("</Folder>");
		if (scope.length() > 0)
			o.append("<ViewAttributes Scope=\"").append(esc(scope)).append("\"/>");
		if (BooleanParser.parse(config("ExpandRecurrence"), false))
			o.append("<ExpandRecurrence>TRUE</ExpandRecurrence>");
		return o.append("</QueryOptions>").toString();
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public int getFieldCount(int row)
	{
		return rows.get(row).size();
	}

	/** Selects the field at that position of the row for getFieldName and getFieldValue. */
	public void selectField(int row, int field)
	{
		// Walks the row map's entries in iteration order; a position past the last field stores
		// null.
		selected.set(row, rows.get(row).entrySet().stream().skip(field).findFirst()
				.map(e -> new String[] { e.getKey(), e.getValue() }).orElse(null));
	}

	public String getFieldName(int row)
	{
		// Valid only after selectField has been called for the same row.
		return selected.get(row)[0];
	}

	public String getFieldValue(int row)
	{
		return selected.get(row)[1];
	}

	/** The ows_ fields of a row read by sendRequest. */
	public Map<String, String> getRow(int row)
	{
		return rows.get(row);
	}

	/** The attributes of every list of the site (GetListCollection). */
	public List<Map<String, String>> getListCollection() throws ServiceCallException
	{
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		for (Element list : all(invoke("Lists.asmx", SOAP_NS, "GetListCollection", ""), "List"))
			lists.add(attributes(list));
		return lists;
	}

	/** The List element of GetList, with its Fields. */
	public Element getList(String name) throws ServiceCallException
	{
		return find(invoke("Lists.asmx", SOAP_NS, "GetList", param("listName", name)), "List");
	}

	/** The attributes of each field of the list; Customization properties as "property:Name". */
	public List<Map<String, String>> getFields(String name) throws ServiceCallException
	{
		List<Map<String, String>> fields = new ArrayList<Map<String, String>>();
		for (Element field : all(find(getList(name), "Fields"), "Field"))
		{
			Map<String, String> values = attributes(field);
			for (Element property : all(field, "Property"))
				values.put("property:" + text(find(property, "Name")), text(find(property, "Value")));
			fields.add(values);
		}
		return fields;
	}

	/**
	 * Runs a batch of Method elements (UpdateListItems) and returns the ows_ fields of the row each
	 * one gave; the first failed method throws.
	 */
	public List<Map<String, String>> updateListItems(String list, String rootFolder, String methods) throws ServiceCallException
	{
		// OnError="Continue" has the service run every method. The results are then checked in
		// order here, and any code other than 0x00000000 throws with status 500, discarding the
		// rows already collected.
		String batch = "<Batch OnError=\"Continue\"" + (Utils.isEmpty(rootFolder) ? "" : " RootFolder=\"" + esc(rootFolder) + "\"") + ">" + methods + "</Batch>";
		Element results = invoke("Lists.asmx", SOAP_NS, "UpdateListItems", param("listName", list) + "<updates>" + batch + "</updates>");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Element result : all(results, "Result"))
		{
			String code = text(find(result, "ErrorCode")).trim();
			if (!code.equals("0x00000000"))
				throw new ServiceCallException(500, text(find(result, "ErrorText")).trim() + " (" + code + ")");
			Element row = find(result, "row");
			// A Result without a row still adds an empty map, so the list keeps one entry per
			// Result.
			rows.add(row == null ? new java.util.LinkedHashMap<String, String>() : attributes(row));
		}
		return rows;
	}

	/** One Method element of a batch: its fields are name, value pairs. */
	public static String method(int id, String cmd, String... fields)
	{
		StringBuilder m = new StringBuilder("<Method ID=\"" + id + "\" Cmd=\"" + cmd + "\">");
		// Fields are read in pairs; a trailing unpaired name is ignored, so ("Title","A","ID")
		// writes only the Title field.
		for (int i = 0; i + 1 < fields.length; i += 2)
			m.append("<Field Name=\"").append(esc(fields[i])).append("\">").append(esc(fields[i + 1])).append("</Field>");
		return m.append("</Method>").toString();
	}

	public String addAttachment(String list, String itemId, String fileName, byte[] data) throws ServiceCallException
	{
		// The attachment bytes are sent Base64-encoded, and the trimmed response text is returned.
		return text(invoke("Lists.asmx", SOAP_NS, "AddAttachment", param("listName", list) + param("listItemID", itemId)
				+ param("fileName", fileName) + param("attachment", java.util.Base64.getEncoder().encodeToString(data)))).trim();
	}

	public List<String> getAttachments(String list, String itemId) throws ServiceCallException
	{
		List<String> urls = new ArrayList<String>();
		for (Element a : all(invoke("Lists.asmx", SOAP_NS, "GetAttachmentCollection", param("listName", list) + param("listItemID", itemId)), "Attachment"))
			urls.add(text(a).trim());
		return urls;
	}

	public void deleteAttachment(String list, String itemId, String url) throws ServiceCallException
	{
		invoke("Lists.asmx", SOAP_NS, "DeleteAttachment", param("listName", list) + param("listItemID", itemId) + param("url", url));
	}

	public boolean checkOutFile(String url) throws ServiceCallException
	{
		// The page URL is made absolute before the call, checkout to local is off, and
		// lastmodified is sent empty.
		return result("CheckOutFile", param("pageUrl", absoluteUrl(url)) + param("checkoutToLocal", "false") + param("lastmodified", ""));
	}

	/** checkinType: 0 minor, 1 major, 2 overwrite. */
	public boolean checkInFile(String url, String comment, String checkinType) throws ServiceCallException
	{
		return result("CheckInFile", param("pageUrl", absoluteUrl(url)) + param("comment", comment == null ? "" : comment) + param("CheckinType", checkinType));
	}

	public boolean undoCheckOut(String url) throws ServiceCallException
	{
		return result("UndoCheckOut", param("pageUrl", absoluteUrl(url)));
	}

	private boolean result(String method, String parameters) throws ServiceCallException
	{
		// Returns true only when the trimmed response text equals "true", ignoring case; any other
		// reply yields false.
		return "true".equalsIgnoreCase(text(invoke("Lists.asmx", SOAP_NS, method, parameters)).trim());
	}
}
