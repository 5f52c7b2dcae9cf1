package DalmeRa;

/**
 * What an operation may keep in the running script: the connections it opened, held until the
 * script's context is reset.
 */
public interface ScriptContext
{
    void addConnection(Object connection);
}
