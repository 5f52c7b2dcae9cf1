package DalmeRa;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The base of the SharePoint web service clients: settings by name (config), HTTP Basic or the
 * session cookies, SOAP 1.1 calls to /_vti_bin/ services and HTTP GET/PUT of file contents. Failed
 * calls throw ServiceCallException with the HTTP status and the service's error text.
 */
public class SoapServiceClient
{
	public static final String SOAP_NS = "http://schemas.microsoft.com/sharepoint/soap/";
	protected final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	/** "Name=value" sets a setting and returns ""; "Name" returns its value ("" when unset). */
	public String config(String setting)
	{
		int eq = setting.indexOf('=');
		if (eq < 0)
		{
			String value = settings.get(setting.trim());
			return value == null ? "" : value;
		}
		settings.put(setting.substring(0, eq).trim(), setting.substring(eq + 1));
		return "";
	}

	/** The site URL without a trailing slash. */
	public String getSiteUrl()
	{
		String url = config("URL");
		while (url.endsWith("/"))
			url = url.substring(0, url.length() - 1);
		return url;
	}

	/**
	 * The full URL of a path (each segment escaped): a server-relative one ("/...") on the site's
	 * server, any other on the site; a full URL stays as it is.
	 */
	public String absoluteUrl(String path)
	{
		if (path.contains("://"))
			return path;
		String site = getSiteUrl();
		int host = site.indexOf('/', site.indexOf("://") + 3);
		StringBuilder b = new StringBuilder(path.startsWith("/") && host > 0 ? site.substring(0, host) : site);
		for (String part : path.split("/"))
			if (part.length() > 0)
				b.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
		return b.toString();
	}

	protected HttpURLConnection open(String url, String method) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		int timeout = config("Timeout").matches("\\d+") ? Integer.parseInt(config("Timeout")) : 60;
		c.setConnectTimeout(timeout * 1000);
		c.setReadTimeout(timeout * 1000);
		c.setInstanceFollowRedirects(false);
		if (config("HttpCookies").length() > 0)
			c.setRequestProperty("Cookie", config("HttpCookies"));
		else if (config("User").length() > 0)
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(config("User") + ":" + config("Password")).getBytes(StandardCharsets.UTF_8)));
		return c;
	}

	/** Sends the request and returns the response body; a status of 400 or more throws. */
	protected byte[] exchange(HttpURLConnection c, byte[] body) throws ServiceCallException
	{
		try
		{
			if (body != null)
			{
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream())
				{
					out.write(body);
				}
			}
			int status = c.getResponseCode();
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] data = in == null ? new byte[0] : in.readAllBytes();
			if (status >= 400)
				throw new ServiceCallException(status, faultText(status, c.getResponseMessage(), data));
			return data;
		}
		catch (ServiceCallException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ServiceCallException(e, -1, "Could not reach " + c.getURL() + ": " + e);
		}
	}

	private static String faultText(int status, String reason, byte[] data)
	{
		try
		{
			Element root = parse(data);
			Element text = find(root, "errorstring");
			if (text == null)
				text = find(root, "faultstring");
			if (text != null)
				return status + " " + text(text).trim();
		}
		catch (Exception ignored)
		{
		}
		return status + " " + (reason == null ? "" : reason);
	}

	/**
	 * Calls method of the service (e.g. "Lists.asmx") with the parameters (XML, already escaped)
	 * and returns the method's response element.
	 */
	public Element invoke(String service, String namespace, String method, String parameters) throws ServiceCallException
	{
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + " xmlns=\"" + namespace + "\">" + parameters + "</" + method + "></soap:Body></soap:Envelope>";
		try
		{
			HttpURLConnection c = open(getSiteUrl() + "/_vti_bin/" + service, "POST");
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + namespace + method + "\"");
			Element response = find(parse(exchange(c, envelope.getBytes(StandardCharsets.UTF_8))), method + "Response");
			if (response == null)
				throw new ServiceCallException(500, "No " + method + "Response in the answer of " + service + ".");
			return response;
		}
		catch (ServiceCallException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ServiceCallException(e, -1, method + " failed: " + e.getMessage());
		}
	}

	public byte[] getFile(String url) throws ServiceCallException
	{
		try
		{
			return exchange(open(absoluteUrl(url), "GET"), null);
		}
		catch (ServiceCallException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ServiceCallException(e, -1, e.getMessage());
		}
	}

	public void putFile(String url, byte[] data) throws ServiceCallException
	{
		try
		{
			exchange(open(absoluteUrl(url), "PUT"), data);
		}
		catch (ServiceCallException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ServiceCallException(e, -1, e.getMessage());
		}
	}

	public static Element parse(byte[] xml) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
		builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
		return builder.parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	/** The first element of that local name at or under e. */
	public static Element find(Element e, String localName)
	{
		if (e == null || localName.equals(e.getLocalName()))
			return e;
		for (Element c : children(e, null))
		{
			Element found = find(c, localName);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The child elements of e, only those of that local name unless it is null. */
	public static List<Element> children(Element e, String localName)
	{
		List<Element> list = new ArrayList<Element>();
		if (e != null)
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
					list.add((Element) n);
		return list;
	}

	/** Every element of that local name under e, in document order. */
	public static List<Element> all(Element e, String localName)
	{
		List<Element> list = new ArrayList<Element>();
		for (Element c : children(e, null))
		{
			if (localName.equals(c.getLocalName()))
				list.add(c);
			list.addAll(all(c, localName));
		}
		return list;
	}

	public static Map<String, String> attributes(Element e)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			if (!attrs.item(i).getNodeName().startsWith("xmlns"))
				map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		return map;
	}

	public static String text(Element e)
	{
		return e == null ? "" : e.getTextContent();
	}

	/** The XML of the child elements of e. */
	public static String innerXml(Element e) throws Exception
	{
		StringBuilder b = new StringBuilder();
		javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
		for (Element c : children(e, null))
		{
			java.io.StringWriter w = new java.io.StringWriter();
			t.transform(new javax.xml.transform.dom.DOMSource(c), new javax.xml.transform.stream.StreamResult(w));
			b.append(w.toString().replaceAll(" xmlns=\"[^\"]*\"", ""));
		}
		return b.toString();
	}

	public static String esc(String s)
	{
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A parameter element with escaped text; nothing for a null value. */
	public static String param(String name, String value)
	{
		return value == null ? "" : "<" + name + ">" + esc(value) + "</" + name + ">";
	}
}
