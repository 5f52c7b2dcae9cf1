package DalmeRa;

/**
 * A script operation, called by name with rsb:call op="name" once it is registered in
 * BuiltinFunctions. It reads its inputs from the caller (getInput) and pushes its output rows
 * (setOutput, then pushOutput for every row).
 */
public interface Operation
{
    void execute(Caller caller) throws DataException;
}
