package DalmeRa;

import org.w3c.dom.Element;

/**
 * SharePoint's Copy web service (/_vti_bin/Copy.asmx): copies a file with its fields to another
 * place on the same site.
 */
public class CopyClient extends SoapServiceClient
{
	public void copyIntoItemsLocal(String sourceUrl, String destinationUrl) throws ServiceCallException
	{
		Element response = invoke("Copy.asmx", SOAP_NS, "CopyIntoItemsLocal", param("SourceUrl", sourceUrl)
				+ "<DestinationUrls>" + param("string", destinationUrl) + "</DestinationUrls>");
		for (Element result : all(response, "CopyResult"))
			if (!"Success".equals(result.getAttribute("ErrorCode")))
				throw new ServiceCallException(500, "The copy to " + result.getAttribute("DestinationUrl") + " failed: "
						+ result.getAttribute("ErrorCode") + " " + result.getAttribute("ErrorMessage"));
	}
}
