package DalmeRa;

import java.nio.charset.StandardCharsets;
import org.w3c.dom.Element;

/**
 * SharePoint's taxonomy web service (/_vti_bin/TaxonomyClientService.asmx): GetTermSets gives a term
 * set and its terms as the service's own XML (Container, TermStore, TS and T elements).
 */
public class TaxonomyClient extends SoapServiceClient
{
	public static final String NS = "http://schemas.microsoft.com/sharepoint/taxonomy/soap/";

	public Element getTermSets(String sspId, String termSetId, String lcid) throws ServiceCallException
	{
		Element response = invoke("TaxonomyClientService.asmx", NS, "GetTermSets",
				"<sharedServiceIds>" + esc("<sspIds><sspId>" + esc(sspId) + "</sspId></sspIds>") + "</sharedServiceIds>"
				+ "<termSetIds>" + esc("<termSetIds><termSetId>" + esc(termSetId) + "</termSetId></termSetIds>") + "</termSetIds>"
				+ param("lcid", lcid) + param("clientTimeStamps", "<timeStamps><timeStamp>633992461437070000</timeStamp></timeStamps>")
				+ param("clientVersions", "<versions><version>1</version></versions>"));
		try
		{
			return parse(text(find(response, "GetTermSetsResult")).getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new ServiceCallException(e, -1, "The term sets could not be read: " + e.getMessage());
		}
	}
}
