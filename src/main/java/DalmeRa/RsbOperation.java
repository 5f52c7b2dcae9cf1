package DalmeRa;

/**
 * An operation written as writeItem, which describes itself with getHelpXml (an rsb:info block).
 */
public interface RsbOperation extends Operation
{
    void writeItem(Caller caller) throws DataException;

    String getHelpXml();

    default void execute(Caller caller) throws DataException
    {
        writeItem(caller);
    }
}
