package DalmeRa;

/**
 * copy gives a fresh compilation of a compiled script, so that runs never share keyword state.
 */
public class ScriptCache
{
    public static Object copy(Object script) throws QueryException
    {
        if (script == null)
            return null;
        CompiledScript cs = (CompiledScript)script;
        return ScriptLoader.compile(cs.name, cs.source);
    }
}
