package DalmeRa;

/**
 * Why SharePointConnection runs a script: an info request, connect/disconnect, table metadata or
 * data, or an operation (stored procedure) call.
 */
public enum CallType
{
    CALL_INFO, CALL_CONNECT, CALL_DISCONNECT, CALL_TABLE_META, CALL_TABLE_DATA, CALL_OPERATION
}
