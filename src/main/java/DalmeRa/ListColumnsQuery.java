package DalmeRa;

import java.util.Map;

/**
 * The lists of the site as table rows: tablename (the list's title), internaltablename (the last
 * part of its root folder URL, which GetList also takes), basetemplate (the template's name) and
 * defaultviewurl. The input tablename, when given, keeps only that list (names ignore case).
 */
public class ListColumnsQuery implements Operation
{
	public void execute(Caller caller) throws DataException
	{
		ListsClient client = new ListsClient();
		SharePointHelper.applyConnection(caller, client);
		String only = caller.getInput("tablename");
		try
		{
			for (Map<String, String> list : client.getListCollection())
			{
				if (!Utils.isEmpty(only) && !only.equalsIgnoreCase(list.get("Title")))
					continue;
				String root = list.get("RootFolder");
				caller.setOutput("tablename", list.get("Title"));
				caller.setOutput("internaltablename", Utils.isEmpty(root) ? list.get("Title") : root.substring(root.lastIndexOf('/') + 1));
				caller.setOutput("basetemplate", templateName(list.get("ServerTemplate")));
				caller.setOutput("defaultviewurl", list.get("DefaultViewUrl"));
				caller.pushOutput();
			}
		}
		catch (ServiceCallException e)
		{
			throw new ListQueryException(e);
		}
	}

	/** The name of a list template number (ServerTemplate), or the number when it has none here. */
	public static String templateName(String template)
	{
		String[][] names = { { "100", "GenericList" }, { "101", "DocumentLibrary" }, { "102", "Survey" }, { "103", "Links" },
				{ "104", "Announcements" }, { "105", "Contacts" }, { "106", "Events" }, { "107", "Tasks" }, { "108", "DiscussionBoard" },
				{ "109", "PictureLibrary" }, { "115", "XMLForm" }, { "119", "WebPageLibrary" }, { "850", "PublishingPages" }, { "1100", "IssueTracking" } };
		for (String[] name : names)
			if (name[0].equals(template))
				return name[1];
		return template;
	}
}
