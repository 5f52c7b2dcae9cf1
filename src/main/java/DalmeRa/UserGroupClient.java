package DalmeRa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * SharePoint's UserGroup web service (/_vti_bin/UserGroup.asmx): the users, groups and roles of the
 * site and who is in which.
 */
public class UserGroupClient extends SoapServiceClient
{
	public static final String NS = SOAP_NS + "directory/";

	/**
	 * Calls a Get...Collection... method; the result is the attributes of every element of that tag
	 * (User, Group or Role). The parameters are name, value pairs.
	 */
	public List<Map<String, String>> collection(String method, String tag, String... parameters) throws ServiceCallException
	{
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Element e : all(call(method, parameters), tag))
			result.add(attributes(e));
		return result;
	}

	/** Calls a method; the parameters are name, value pairs (null values are left out). */
	public Element call(String method, String... parameters) throws ServiceCallException
	{
		StringBuilder p = new StringBuilder();
		for (int i = 0; i + 1 < parameters.length; i += 2)
			p.append(param(parameters[i], parameters[i + 1]));
		return invoke("UserGroup.asmx", NS, method, p.toString());
	}
}
