package DalmeRa;

/**
 * Serves named items to a script (SharePointConnection hands the session a ConnectionHandler
 * that serves "_connection", and its query state and auth/call handlers). The context asks its
 * handlers, in order, for an item name it doesn't hold.
 */
public interface ScriptHandler
{
    /** The item for the name, or null when the name is not this handler's. */
    Item getItem(String name) throws DataException;
}
