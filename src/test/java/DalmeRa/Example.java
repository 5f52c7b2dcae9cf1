/*
 * Drives a SharePointConnection from the command line. It sets URL, User and Password from the
 * three arguments before open, then runs every step inside try so that close runs even when a step
 * throws. It prints each table name and the Tasks column schema, adds an item through the AddItem
 * procedure, and reads that item back with a parameterized query.
 */
package DalmeRa;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The library's example: opens a connection on a SharePoint site (arguments URL, User, Password),
 * lists the tables, describes Tasks, adds an item with the AddItem procedure, queries it, closes.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		SharePointConnection connection = new SharePointConnection();
		connection.setProperty("URL", args[0]);
		connection.setProperty("User", args[1]);
		connection.setProperty("Password", args[2]);
		connection.open();
		try {
			connection.testConnection();
			for (ColumnInfo table : connection.getTables(null))
				System.out.println("Table: " + table.getValue("TABLE_NAME"));
			for (ColumnInfo column : connection.getColumnSchema("Tasks", QueryRunner.SchemaType.ADO_NET_SCHEMA))
				System.out.println("Tasks." + column.getValue("COLUMN_NAME") + " " + column.getValue("TYPE_NAME") + ("true".equals(column.getValue("IsKey")) ? " (key)" : ""));
			Hashtable inputs = new Hashtable();
			inputs.put("List", "Tasks");
			inputs.put("ColumnName", "Title");
			inputs.put("ColumnValue", "Try the example");
			// The new item's ID comes from the first row the procedure returns, so get(0) throws
			// if the call yields no rows.
			Vector added = connection.callProcedure(connection.getFilePath("AddItem", false), inputs, 1, CallType.CALL_TABLE_DATA);
			String id = ((ColumnInfo) added.get(0)).getValue("ID");
			System.out.println("AddItem gave the new item ID " + id);
			// The @id placeholder is bound by name to the QueryParameter that holds the returned
			// ID.
			ResultSet rs = SharePointHelper.executeQuery(connection, "SELECT ID, Title FROM Tasks WHERE ID = @id", Collections.singletonList(new QueryParameter("id", id)), 0);
			while (rs.next())
				System.out.println("Query: " + rs.getString("ID") + " " + rs.getString("Title"));
		} finally {
			connection.close();
		}
	}
}
