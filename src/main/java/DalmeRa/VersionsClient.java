package DalmeRa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * SharePoint's Versions web service (/_vti_bin/Versions.asmx): the versions of a file, newest first,
 * each with version (the current one marked "@"), url, created, createdBy, size and comments.
 */
public class VersionsClient extends SoapServiceClient
{
	public List<Map<String, String>> getVersions(String fileName) throws ServiceCallException
	{
		List<Map<String, String>> versions = new ArrayList<Map<String, String>>();
		for (Element result : all(invoke("Versions.asmx", SOAP_NS, "GetVersions", param("fileName", fileName)), "result"))
			versions.add(attributes(result));
		return versions;
	}
}
