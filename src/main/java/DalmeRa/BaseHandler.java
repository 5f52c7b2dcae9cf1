package DalmeRa;

/**
 * The base of script handlers: serves no item of its own, so the context asks the next
 * handler. Subclasses answer for their names.
 */
public class BaseHandler implements ScriptHandler
{
    public Item getItem(String name) throws DataException
    {
        return null;
    }
}
