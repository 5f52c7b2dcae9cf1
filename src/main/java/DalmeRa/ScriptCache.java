package DalmeRa;

import java.io.File;
import java.util.Hashtable;

/**
 * Compiled script files by path, compiled again when the file changes, and scripts kept by a key; copy gives a fresh
 * compilation of a compiled script, so that runs never share keyword state.
 */
public class ScriptCache
{
    private static final Hashtable<String, Object[]> files = new Hashtable<String, Object[]>();
    private static final Hashtable<String, CompiledScript> named = new Hashtable<String, CompiledScript>();

    public static Object copy(Object script) throws QueryException
    {
        if (script == null)
            return null;
        CompiledScript cs = (CompiledScript)script;
        return ScriptLoader.compile(cs.name, cs.source);
    }

    /** The compiled script of the file (a fresh copy of the cached compilation). */
    public static CompiledScript load(String path) throws QueryException
    {
        File file = new File(path);
        Object[] entry = files.get(file.getAbsolutePath());
        if (entry == null || ((Long)entry[0]).longValue() != file.lastModified())
        {
            ScriptLoader loader = new ScriptLoader(path);
            loader.load();
            entry = new Object[] { Long.valueOf(file.lastModified()), loader.document };
            files.put(file.getAbsolutePath(), entry);
            return loader.document;
        }
        return (CompiledScript)copy(entry[1]);
    }

    /** A copy of the script kept under the key, or null. */
    public static CompiledScript get(String key) throws QueryException
    {
        return (CompiledScript)copy(named.get(key));
    }

    public static void put(String key, CompiledScript script)
    {
        named.put(key, script);
    }
}
