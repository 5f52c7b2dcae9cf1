package DalmeRa;

/**
 * What an operation may keep in the running script: the connections it opened.
 */
public interface ScriptContext
{
    void addConnection(Object connection);
}
