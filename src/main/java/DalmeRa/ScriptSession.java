package DalmeRa;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs scripts for one user: one Context with the registered functions, the result listener, the
 * handlers that serve items such as _connection, and the call parameters as the _input item.
 * getEngine is the Caller scripts and operations are called through (a ProcedureCaller).
 */
public class ScriptSession
{
    /** The user the session runs for ("" logs as no user). */
    public String userName;
    private final Context context;
    private ProcedureCaller engine;

    /** The assembly folder (where the connection found *.dll files) is not used here. */
    public ScriptSession(String userName, String assemblyFolder, Hashtable<String, Class> functions)
    {
        this.userName = userName;
        this.context = new Context(this, functions);
        reset();
    }

    public Context getContext()
    {
        return context;
    }

    public Caller getEngine()
    {
        if (engine == null)
            engine = new ProcedureCaller(context);
        return engine;
    }

    /** Forgets the items, handlers, listener and parameters of the last call. */
    public void reset()
    {
        context.clearItems();
        context.setHandlers(null);
        context.setResultHolder(null);
        context.scriptStack.clear();
        engine = null;
    }

    public void setListener(ResultHolder listener)
    {
        context.setResultHolder(listener);
    }

    public void setHandlers(ScriptHandler[] handlers)
    {
        context.setHandlers(handlers);
    }

    /** The registry whose _connection a connect call binds to its input row. */
    public ServiceRegistry getConnectContext()
    {
        return context;
    }

    /** The _input row (names ignore case). */
    public ColumnInfo getInputRow()
    {
        try
        {
            return new RowImpl(context.getItem("_input"));
        }
        catch (DataException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Sets each parameter as an attribute of _input. */
    public void setParameters(Hashtable parameters) throws QueryException
    {
        if (parameters == null)
            return;
        Item input = context.getInputItem();
        for (Enumeration e = parameters.keys(); e.hasMoreElements(); )
        {
            Object name = e.nextElement();
            Object value = parameters.get(name);
            input.setAttr(name.toString(), value == null ? null : value.toString());
        }
    }

    public void run(CompiledScript script) throws QueryException
    {
        script.run(context);
    }
}
