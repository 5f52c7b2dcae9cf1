package DalmeRa;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the SharePoint operations share: the connection settings of the script's _connection item
 * applied to a web service client, logging of requests, the rsb:info fragments of the connection,
 * list and sign-in inputs, and the statement helpers of StatementExecutor.
 */
public class SharePointHelper
{
	public static final String CONNECTION_INFO = "<input name='URL' desc='The URL of the SharePoint site, e.g. http://server/sites/team.' required='true'/>"
			+ "<input name='User' desc='The user name to sign in with.'/>"
			+ "<input name='Password' desc='The password of the user.'/>";
	public static final String LIST_INFO = "<input name='List' desc='The name of the list on the SharePoint server.' required='true'/>"
			+ "<input name='Library' desc='The name of the document library, used when no List is given.'/>";
	public static final String AUTH_INFO = "<input name='AuthCookie' desc='The cookies of a SharePoint Online sign-in (GetOnlineCookies), sent instead of the user and password.'/>";
	private static final Logger LOG = Logger.getLogger("DalmeRa.SharePoint");

	/** The script's _connection item. */
	public static ColumnInfo connectionRow(Caller caller) throws DataException
	{
		ColumnInfo row = ((ServiceRegistry) caller.getGlobal("language.service")).getRow("_connection");
		if (row == null)
			throw new QueryException("connection", "The script has no _connection item.");
		return row;
	}

	/** Sets URL, User, Password, the AuthCookie (as HttpCookies) and Timeout of the connection. */
	public static void applyConnection(Caller caller, SoapServiceClient client) throws DataException
	{
		ColumnInfo connection = connectionRow(caller);
		String url = connection.get("url");
		if (Utils.isEmpty(url))
			throw new QueryException("connection", "The URL connection property must be set to the SharePoint site.");
		client.config("URL=" + url);
		client.config("User=" + orEmpty(connection.get("user")));
		client.config("Password=" + orEmpty(connection.get("password")));
		client.config("HttpCookies=" + orEmpty(connection.get("authcookie")));
		if (!Utils.isEmpty(connection.get("timeout")))
			client.config("Timeout=" + connection.get("timeout"));
	}

	private static String orEmpty(String value)
	{
		return value == null ? "" : value;
	}

	/** Logs a failed list request with the list and the error. */
	public static void logFailure(Caller request, ListsClient client, ServiceCallException error)
	{
		LOG.log(Level.WARNING, "Request to " + client.getSiteUrl() + " failed (" + error.getErrorCode() + "): " + error.getMessage());
	}

	/** Logs a finished list request with the rows it gave. */
	public static void afterRequest(Caller request, ListsClient client)
	{
		LOG.log(Level.FINE, "Request to " + client.getSiteUrl() + " gave " + client.getRowCount() + " rows"
				+ (Utils.isEmpty(client.getNextPageToken()) ? "." : " and a next page."));
	}

	/** Copies every value of every attribute of from into to. */
	public static void copyRow(DataRow from, DataRow to) throws QueryException
	{
		for (String name : from.getNames())
			for (int i = 0; i < from.getCount(name); i++)
				to.setValue(i == 0 ? name : name + "#", from.getIndexedValue(name, i));
	}

	/** The statement parameters: the caller's inputs named @name. */
	public static List<QueryParameter> getParameters(Caller caller) throws QueryException
	{
		List<QueryParameter> parameters = new ArrayList<QueryParameter>();
		ColumnInfo input = caller.getInputItem();
		for (String name : input.getNames())
			if (name.startsWith("@") && !name.startsWith("@x-"))
				parameters.add(new QueryParameter(name, input.get(name)));
		return parameters;
	}

	/** The connection the script runs on, which ConnectionRegistry holds by the _connection item's connectionobject. */
	public static SharePointConnection getConnection(Caller caller) throws DataException
	{
		SharePointConnection connection = ConnectionRegistry.getInstance().getConnection(connectionRow(caller).get(SharePointConnection.CONNECTION_OBJECT_PROPERTY));
		if (connection == null)
			throw new QueryException("connection", "The script runs on no open connection.");
		return connection;
	}

	/** A new connection with the properties of a connection string ("url=...;user=..."); the caller opens it. */
	public static SharePointConnection createConnection(String connectionString, Caller caller) throws Exception
	{
		SharePointConnection connection = new SharePointConnection();
		java.util.Hashtable properties = ValueConverter.parseProperties(connectionString);
		for (Object key : properties.keySet())
			connection.setProperty((String) key, (String) properties.get(key));
		return connection;
	}

	/**
	 * Runs one statement with its @name parameters on the connection. The statement decides what
	 * runs; mode (1 from StatementExecutor: run for its effect) is not read.
	 */
	public static DataResultSet executeQuery(SharePointConnection connection, String sql, List<QueryParameter> parameters, int mode) throws Exception
	{
		return connection.executeRuntime(SqlQuery.parse(sql), parameters);
	}
}
