/*
 * Takes the list and view either from a combined id or from separate list and viewid inputs, and
 * gives a ViewsClient the caller's connection. It then runs the operation named by operationname,
 * ignoring case. Listing, adding and updating push one row per view through output, while deleting
 * pushes a row with only sps:id. Service failures are rethrown as ListQueryException.
 */
package DalmeRa;

import java.util.Map;

/**
 * sharepointadoExecuteViewOp: spsListViews, spsAddView, spsUpdateView and spsDeleteView (the
 * input operationname) through the Views web service. A view's id is "list:viewid", so it names
 * the view on the whole site; the outputs are sps:id, list, viewid, name, type, fields, isdefault
 * and query.
 */
public class ViewOperation implements Operation
{
	private static final String NAME = "sharepointadoExecuteViewOp";

	public void execute(Caller caller) throws DataException
	{
		String operation = caller.getInput("operationname");
		String id = caller.getInput("id");
		String list = caller.getInput("list");
		String viewId = caller.getInput("viewid");
		// A given id overrides the list and viewid inputs and is split at its last colon, so
		// "Docs:Archive:{v1}" gives list "Docs:Archive" and view "{v1}".
		if (!Utils.isEmpty(id))
		{
			int colon = id.lastIndexOf(':');
			// lastIndexOf is -1 without a colon and 0 for a leading one; either would leave the
			// list empty.
			if (colon < 1)
				throw new QueryException(NAME, "The view id " + id + " is not of the form list:viewid.");
			list = id.substring(0, colon);
			viewId = id.substring(colon + 1);
		}
		if (Utils.isEmpty(list))
			throw new QueryException(NAME, "The List of the view is required.");
		ViewsClient client = new ViewsClient();
		SharePointHelper.applyConnection(caller, client);
		String fields = caller.getInput("fields");
		String query = caller.getInput("query");
		boolean isDefault = BooleanParser.parse(caller.getInput("isdefault"), false);
		try
		{
			if ("spsListViews".equalsIgnoreCase(operation))
			{
				// Each listed view is fetched again with getView, whose result alone carries
				// Fields and Query. An empty viewid outputs every view, otherwise only the view
				// whose Name matches, ignoring case.
				for (Map<String, String> view : client.getViews(list))
					if (Utils.isEmpty(viewId) || viewId.equalsIgnoreCase(view.get("Name")))
						output(caller, list, client.getView(list, view.get("Name")));
			}
			else if ("spsAddView".equalsIgnoreCase(operation))
				output(caller, list, client.addView(list, caller.getInput("name"), fields == null ? "" : fields, query, caller.getInput("type"), isDefault));
			else if ("spsUpdateView".equalsIgnoreCase(operation))
				output(caller, list, client.updateView(list, required(viewId), caller.getInput("name"), fields, query, caller.getInput("type"), isDefault));
			else if ("spsDeleteView".equalsIgnoreCase(operation))
			{
				client.deleteView(list, required(viewId));
				caller.setOutput("sps:id", list + ":" + viewId);
				caller.pushOutput();
			}
			else
				throw new QueryException(NAME, "Unknown view operation: " + operation + ".");
		}
		catch (ServiceCallException e)
		{
			throw new ListQueryException(e);
		}
	}

	/**
	 * Update and delete call this before the service, so an empty view id fails without a request.
	 */
	private static String required(String viewId) throws QueryException
	{
		if (Utils.isEmpty(viewId))
			throw new QueryException(NAME, "The ID of the view is required.");
		return viewId;
	}

	private static void output(Caller caller, String list, Map<String, String> view) throws DataException
	{
		caller.setOutput("sps:id", list + ":" + view.get("Name"));
		caller.setOutput("sps:list", list);
		caller.setOutput("sps:viewid", view.get("Name"));
		caller.setOutput("sps:name", view.get("DisplayName"));
		caller.setOutput("sps:type", view.get("Type"));
		caller.setOutput("sps:fields", view.get("Fields"));
		// A missing or any other DefaultView value gives "false".
		caller.setOutput("sps:isdefault", "" + "TRUE".equalsIgnoreCase(view.get("DefaultView")));
		caller.setOutput("sps:query", view.get("Query"));
		caller.pushOutput();
	}
}
