/*
 * Builds SOAP bodies for the Views web service's GetViewCollection, GetView, AddView, UpdateView
 * and DeleteView, sends them through invoke, and turns a returned View element into a flat map
 * with describe. Bodies are string concatenation of param pieces and hand-written XML. Field names
 * pass through viewFields and attribute values through esc, while query is CAML markup inserted as
 * given.
 */
package DalmeRa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * SharePoint's Views web service (/_vti_bin/Views.asmx). A view is given as its attributes plus
 * Fields (the field names, comma separated), Query (the CAML inside Query) and RowLimit.
 */
public class ViewsClient extends SoapServiceClient
{
	public List<Map<String, String>> getViews(String list) throws ServiceCallException
	{
		List<Map<String, String>> views = new ArrayList<Map<String, String>>();
		// Only the View elements' attributes are read; Fields, Query and RowLimit are added only
		// by describe.
		for (Element view : all(invoke("Views.asmx", SOAP_NS, "GetViewCollection", param("listName", list)), "View"))
			views.add(attributes(view));
		return views;
	}

	public Map<String, String> getView(String list, String view) throws ServiceCallException
	{
		return describe(invoke("Views.asmx", SOAP_NS, "GetView", param("listName", list) + param("viewName", view)));
	}

	/** Adds a view; fields is comma separated, query the CAML inside Query. */
	public Map<String, String> addView(String list, String name, String fields, String query, String type, boolean makeDefault) throws ServiceCallException
	{
		// AddView always sends a paged row limit of 30, and a null query gives an empty Query
		// element.
		return describe(invoke("Views.asmx", SOAP_NS, "AddView", param("listName", list) + param("viewName", name) + viewFields(fields)
				+ "<query><Query>" + (query == null ? "" : query) + "</Query></query><rowLimit><RowLimit Paged=\"TRUE\">30</RowLimit></rowLimit>"
				+ param("type", type) + param("makeViewDefault", "" + makeDefault)));
	}

	/** Changes what is given (null leaves a part as it is) of the view with that id or name. */
	public Map<String, String> updateView(String list, String view, String name, String fields, String query, String type, boolean makeDefault) throws ServiceCallException
	{
		// Only DisplayName, Type and DefaultView can be set; makeDefault false leaves DefaultView
		// out rather than clearing it.
		String properties = "<viewProperties><View" + (name == null ? "" : " DisplayName=\"" + esc(name) + "\"") + (type == null ? "" : " Type=\"" + esc(type) + "\"")
				+ (makeDefault ? " DefaultView=\"TRUE\"" : "") + "/></viewProperties>";
		return describe(invoke("Views.asmx", SOAP_NS, "UpdateView", param("listName", list) + param("viewName", view) + properties
				+ (query == null ? "" : "<query><Query>" + query + "</Query></query>") + viewFields(fields)));
	}

	public void deleteView(String list, String view) throws ServiceCallException
	{
		invoke("Views.asmx", SOAP_NS, "DeleteView", param("listName", list) + param("viewName", view));
	}

	private static String viewFields(String fields)
	{
		if (fields == null)
			return "";
		StringBuilder b = new StringBuilder("<viewFields><ViewFields>");
		// Empty entries are skipped: "Title,,Author," adds two FieldRefs, and "" sends an empty
		// ViewFields element.
		for (String field : fields.split(","))
			if (field.length() > 0)
				b.append("<FieldRef Name=\"").append(esc(field)).append("\"/>");
		return b.append("</ViewFields></viewFields>").toString();
	}

	private static Map<String, String> describe(Element response) throws ServiceCallException
	{
		Element view = find(response, "View");
		Map<String, String> values = attributes(view);
		StringBuilder fields = new StringBuilder();
		// Fields is rebuilt as comma-separated FieldRef names, the same form viewFields takes.
		for (Element ref : all(find(view, "ViewFields"), "FieldRef"))
			fields.append(fields.length() == 0 ? "" : ",").append(ref.getAttribute("Name"));
		values.put("Fields", fields.toString());
		try
		{
			// Any exception from innerXml becomes a ServiceCallException with code -1 and the same
			// message.
			values.put("Query", innerXml(find(view, "Query")));
		}
		catch (Exception e)
		{
			throw new ServiceCallException(e, -1, e.getMessage());
		}
		values.put("RowLimit", text(find(view, "RowLimit")));
		return values;
	}
}
