package DalmeRa;

/**
 * The named items of a running script, as operations reach them:
 * ((ServiceRegistry) caller.getGlobal("language.service")).getRow("_connection").
 */
public interface ServiceRegistry
{
    /** The item of that name as a row (as Context.getItem finds or makes it). */
    ColumnInfo getRow(String name) throws DataException;

    /** Makes the row the script's _connection item (a connect call's parameters). */
    void bind(ColumnInfo row);
}
