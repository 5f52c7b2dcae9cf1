/*
 * Runs a query over a SharePoint connection and publishes one output row. executeStatement reads
 * the query and its parameters from the caller, then delegates to executeStatementWithParams. That
 * method either uses the caller's connection or creates, registers and opens a named one. It then
 * runs the query, records the affected-row count, and copies in the first auto-committed row.
 */
package DalmeRa;

import java.util.List;

/**
 * Provides utility methods for executing statements against a SharePoint Connection.
 */
public class StatementExecutor {
  public static void executeStatement(ScriptContext context, Caller caller, String connName)
          throws DataException {
    // Read the query and its parameters.
    String sql = caller.getInput("query");
    List<QueryParameter> parameters = SharePointHelper.getParameters(caller);
    executeStatementWithParams(context, caller, connName, sql, parameters);
  }

  public static void executeStatementWithParams(ScriptContext context, Caller caller, String connName, String sql, List<QueryParameter> parameters)
          throws DataException {

    SharePointConnection connection = null;
    DataResultSet resultSet = null;
    boolean closeConnection = false;
    Exception exception = null;

    // Execute the statement.
    try {
      // With no connection name, the caller's connection is used and left open; a named connection
      // is opened here and flagged for closing.
      if (connName == null || connName.length() <= 0) {
        connection = SharePointHelper.getConnection(caller);
      } else {
        connection = SharePointHelper.createConnection(connName, caller);
        context.addConnection(connection);
        connection.open();
        closeConnection = true;
      }

      resultSet = SharePointHelper.executeQuery(connection, sql, parameters, 1);
      int rowsAffected = 0;
      // rowsAffected stays 0 unless the result set is an UpdateResultSet.
      if (resultSet instanceof UpdateResultSet) {
        rowsAffected = connection.getAffectedRows();
      }
      List autoCommitRows = connection.getAutoCommitRows();
      DataRow output = caller.getOutput();
      output.setValue("rows", "" + rowsAffected);
      if (autoCommitRows != null && autoCommitRows.size() > 0) {
        // Populate only the first auto-committed row.
        DataRow autoCommitRow = (DataRow) autoCommitRows.get(0);
        SharePointHelper.copyRow(autoCommitRow, output);
      }
      caller.pushOutput();

    } catch (Exception e) {
      // Any failure is rethrown carrying only its message; the finally block still runs its
      // cleanup.
      throw new DataException("executestatement", e.getMessage());

    } finally {
      try {
        if (resultSet != null) {
          resultSet.close();
        }
      } catch (Exception e) {
        // Cleanup errors are recorded rather than thrown, so the connection close still runs; if
        // both steps fail, the later error wins.
        exception = e;
      }

      try {
        if (closeConnection && connection != null) {
          connection.close();
        }
      } catch (Exception e) {
        exception = e;
      }
    }

    // A cleanup failure surfaces only after a successful execution, because a throw from the catch
    // block leaves the method before this line.
    if (exception != null) {
      throw new DataException("executestatement", exception.getMessage());
    }
  }
}
