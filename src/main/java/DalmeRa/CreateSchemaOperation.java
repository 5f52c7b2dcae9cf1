/*
 * Generates a table script (.rsd) for a list and writes it to disk. It reads the Table input and
 * takes the folder from SchemaDirectory, else the connection's Location. It gathers the list's
 * columns by running ListColumnWriter through the ProcedureCaller, then builds XML text: an info
 * block with one attr per column, and one method section per HTTP verb that calls the matching
 * statement operation. After the file is written it pushes one output row with the result, the
 * file path and the column count.
 */
package DalmeRa;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

/**
 * sharepointadoCreateSchema: writes Table.rsd into SchemaDirectory (else the connection's
 * Location): an rsb:info with one attr per column of the list (as sys_tablecolumns gives them)
 * and GET, POST, MERGE and DELETE sections that run the table through the statement operations,
 * as sys_data does. Outputs result, schemafile and columns.
 */
public class CreateSchemaOperation implements Operation
{
	private static final String NAME = "sharepointadoCreateSchema";

	public void execute(Caller caller) throws DataException
	{
		String table = caller.getInput("table");
		if (Utils.isEmpty(table))
			throw new QueryException(NAME, "The Table input is required.");
		ColumnInfo connection = SharePointHelper.connectionRow(caller);
		// An empty SchemaDirectory input defers to the connection's location; if both are empty,
		// the next check fails.
		String folder = Utils.isEmpty(caller.getInput("schemadirectory")) ? connection.get("location") : caller.getInput("schemadirectory");
		if (Utils.isEmpty(folder))
			throw new QueryException(NAME, "A SchemaDirectory (or the Location connection property) is required.");

		Hashtable options = new Hashtable();
		options.put("tablename", table);
		// Every row ListColumnWriter produces for the tablename option is added here; the cast
		// requires the caller to be a ProcedureCaller.
		Vector<ColumnInfo> columns = new Vector<ColumnInfo>();
		((ProcedureCaller) caller).run(new ListColumnWriter(), options, columns::add);

		// The root tag, with its namespace, is the one the embedded scripts carry.
		String sysData = SharePointScriptRegistry.forSharePoint().getScript("SYS_DATA.RSD");
		// Copies the SYS_DATA.RSD opening tag up to its first '>', so the new file carries the
		// same root element and namespaces; the matching closing tag is appended at the end.
		StringBuilder rsd = new StringBuilder(sysData.substring(0, sysData.indexOf('>') + 1)).append("\n");
		rsd.append("  <rsb:info title=\"").append(esc(table)).append("\" description=\"")
				.append(esc(Utils.isEmpty(caller.getInput("tabledescription")) ? "The " + table + " list." : caller.getInput("tabledescription"))).append("\">\n");
		for (ColumnInfo column : columns)
			rsd.append("    <attr name=\"").append(esc(column.get("columnname"))).append("\" xs:type=\"").append(esc(column.get("systemdatatype")))
					.append("\" key=\"").append(column.get("iskey")).append("\" readonly=\"").append(column.get("isreadonly"))
					.append("\" desc=\"").append(esc(column.get("description"))).append("\" other:internalname=\"").append(esc(column.get("internalcolumnname")))
					.append("\" other:datasourcedatatype=\"").append(esc(column.get("datasourcedatatype"))).append("\"/>\n");
		rsd.append("  </rsb:info>\n  <rsb:set attr=\"_input.table\" value=\"").append(esc(table)).append("\"/>\n");
		// Each pair maps an HTTP method to the suffix of the operation it calls; for example,
		// MERGE runs sharepointadoExecuteUpdate.
		String[][] methods = { { "GET", "Select" }, { "POST", "Insert" }, { "MERGE", "Update" }, { "DELETE", "Delete" } };
		for (String[] method : methods)
			rsd.append("  <rsb:script method=\"").append(method[0]).append("\">\n    <rsb:call op=\"sharepointadoExecute").append(method[1])
					.append("\" input=\"_input\" ignoreprefix=\"sps\" output=\"toout\">\n      <rsb:push item=\"toout\"/>\n    </rsb:call>\n  </rsb:script>\n");
		rsd.append("</rsb:script>\n");

		File file = new File(folder, table + ".rsd");
		try
		{
			// Creates the folder if it is missing; a failure to create or write becomes a
			// QueryException naming the file.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), rsd.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new QueryException(NAME, "Could not write " + file + ": " + e.getMessage());
		}
		caller.setOutput("result", "Success");
		caller.setOutput("schemafile", file.getPath());
		caller.setOutput("columns", "" + columns.size());
		caller.pushOutput();
	}

	private static String esc(String s)
	{
		// Applied to every value placed inside attribute quotes in the generated script.
		return SoapServiceClient.esc(s);
	}
}
