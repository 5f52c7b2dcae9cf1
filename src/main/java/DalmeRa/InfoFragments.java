package DalmeRa;

/**
 * rsb:info input fragments shared by the SharePoint operations' descriptions.
 */
public class InfoFragments
{
	public static final String PROXY_INFO = "<input name='ProxyServer' desc='The host name or address of the proxy server, if any.'/>"
			+ "<input name='ProxyPort' desc='The port of the proxy server.'/>";
	public static final String LOG_INFO = "<input name='LogFile' desc='The file that requests and failures are logged to.'/>"
			+ "<input name='Verbosity' desc='How much is logged: 1 (errors) to 5.' default='1'/>";
	private static final String TIMEOUT_INFO = "<input name='Timeout' desc='Seconds to wait for an answer of the server.' default='60'/>";

	/** The connection inputs of the fragment, with the timeout every request honours. */
	public static String connectionInputs(String connectionInfo)
	{
		return connectionInfo + TIMEOUT_INFO;
	}
}
