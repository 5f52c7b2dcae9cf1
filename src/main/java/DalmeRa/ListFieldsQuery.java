package DalmeRa;

import java.util.Map;

/**
 * The fields of the list named by the input list, one row each: name, displayname, type
 * (Calculated(ResultType) for calculated fields), hidden, readonly, iskey (the primary key)
 * and frombasetype.
 */
public class ListFieldsQuery implements Operation
{
	public void execute(Caller caller) throws DataException
	{
		ListsClient client = new ListsClient();
		SharePointHelper.applyConnection(caller, client);
		try
		{
			for (Map<String, String> field : client.getFields(caller.getInput("list")))
			{
				String type = field.get("Type");
				if ("Calculated".equals(type) && !Utils.isEmpty(field.get("ResultType")))
					type = "Calculated(" + field.get("ResultType") + ")";
				caller.setOutput("name", field.get("Name"));
				caller.setOutput("displayname", field.get("DisplayName"));
				caller.setOutput("type", type);
				caller.setOutput("hidden", "" + "TRUE".equalsIgnoreCase(field.get("Hidden")));
				caller.setOutput("readonly", "" + "TRUE".equalsIgnoreCase(field.get("ReadOnly")));
				caller.setOutput("iskey", "" + "TRUE".equalsIgnoreCase(field.get("PrimaryKey")));
				caller.setOutput("frombasetype", "" + "TRUE".equalsIgnoreCase(field.get("FromBaseType")));
				caller.pushOutput();
			}
		}
		catch (ServiceCallException e)
		{
			throw new ListQueryException(e);
		}
	}
}
