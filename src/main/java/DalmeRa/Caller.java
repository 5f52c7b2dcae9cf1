package DalmeRa;

/**
 * What an operation receives from the script that calls it (ProcedureCaller): the call's input
 * item, an output row to fill and push once per result row, and the script's globals.
 */
public interface Caller
{
    /** The input attribute's value (names ignore case), or null. */
    String getInput(String name) throws DataException;

    /** The same as getInput. */
    String getParam(String name) throws DataException;

    ColumnInfo getInputItem();

    /** The output row. */
    DataRow getOutput();

    void setOutput(String name, String value) throws DataException;

    /** Sends a copy of the output row to the call's result and empties the output row. */
    void pushOutput() throws DataException;

    /** The same as pushOutput. */
    void pushItem() throws DataException;

    /** A script global; "language.service" is the script's ServiceRegistry. */
    Object getGlobal(String name);

    /** The input row, for writers that serialize the item (ItemWriter). */
    DataRow getRow();

    /** The same as setOutput. */
    void setValue(String name, String value) throws DataException;

    /** The same as pushOutput. */
    void finish() throws DataException;

    /** The caller whose output row is being filled: this one. */
    Caller getCurrent();

    /** Starts a new output row: clears the output attributes that match the pattern ("*": all). */
    void begin(String pattern) throws DataException;
}
