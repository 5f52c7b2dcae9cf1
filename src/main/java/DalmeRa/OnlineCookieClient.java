/*
 * Signs in with two POSTs and returns the session cookies. The first sends a SOAP token request
 * carrying the credentials and the site URL to the token service. The second posts the token it
 * returns to the site's sign-in form and gathers the cookies from the Set-Cookie headers. The
 * open, exchange, parse, find and text helpers from the base class carry both steps, and every
 * failure ends as a ServiceCallException, with 401 for a refused sign-in.
 */
package DalmeRa;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * Signs in to SharePoint Online the way its claims sign-in works: a SAML RequestSecurityToken with
 * the user name and password goes to the security token service (STSURL), and the token it gives
 * is posted to the site's /_forms/default.aspx?wa=wsignin1.0, which answers with the FedAuth and
 * rtFa cookies that later requests send.
 */
public class OnlineCookieClient extends SoapServiceClient
{
	public static final String DEFAULT_STS = "https://login.microsoftonline.com/extSTS.srf";

	/** The cookies as a Cookie header value: "FedAuth=...; rtFa=...". */
	public String getCookies(String user, String password, String stsUrl) throws ServiceCallException
	{
		// Utils.isEmpty decides when DEFAULT_STS replaces the given address.
		String sts = Utils.isEmpty(stsUrl) ? DEFAULT_STS : stsUrl;
		// Only the token service address, user, password and site URL vary, each passed through
		// esc; the rest of the envelope is fixed text.
		String request = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
				+ "<s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
				+ "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo><a:To s:mustUnderstand=\"1\">" + esc(sts) + "</a:To>"
				+ "<o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
				+ "<o:UsernameToken><o:Username>" + esc(user) + "</o:Username><o:Password>" + esc(password) + "</o:Password></o:UsernameToken></o:Security></s:Header>"
				+ "<s:Body><t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">"
				+ "<a:EndpointReference><a:Address>" + esc(getSiteUrl()) + "</a:Address></a:EndpointReference></wsp:AppliesTo>"
				+ "<t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType><t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>"
				+ "<t:TokenType>urn:oasis:names:tc:SAML:1.0:assertion</t:TokenType></t:RequestSecurityToken></s:Body></s:Envelope>";
		try
		{
			HttpURLConnection c = open(sts, "POST");
			c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			Element answer = parse(exchange(c, request.getBytes(StandardCharsets.UTF_8)));
			// No BinarySecurityToken in the answer means the service refused, and the message then
			// takes the answer's Text element.
			Element token = find(answer, "BinarySecurityToken");
			if (token == null)
				throw new ServiceCallException(401, "Sign-in failed: " + text(find(answer, "Text")).trim());

			c = open(getSiteUrl() + "/_forms/default.aspx?wa=wsignin1.0", "POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The trimmed token text is the whole form body; the response body is ignored, and
			// only the headers read below matter.
			exchange(c, text(token).trim().getBytes(StandardCharsets.UTF_8));
			StringBuilder cookies = new StringBuilder();
			for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet())
				for (String cookie : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : new ArrayList<String>())
				{
					// Keeps only the name=value part before the first ';', dropping attributes:
					// "FedAuth=abc; path=/; secure" gives "FedAuth=abc".
					String pair = cookie.split(";", 2)[0].trim();
					if (pair.startsWith("FedAuth=") || pair.startsWith("rtFa="))
						cookies.append(cookies.length() == 0 ? "" : "; ").append(pair);
				}
			// rtFa alone is not enough; without FedAuth the sign-in counts as failed.
			if (cookies.indexOf("FedAuth=") < 0)
				throw new ServiceCallException(401, "Sign-in failed: the site gave no FedAuth cookie.");
			return cookies.toString();
		}
		catch (ServiceCallException e)
		{
			// Rethrown as is, so the 401 errors above keep their code instead of being rewrapped
			// with -1 by the catch below.
			throw e;
		}
		catch (Exception e)
		{
			throw new ServiceCallException(e, -1, "Sign-in failed: " + e.getMessage());
		}
	}
}
