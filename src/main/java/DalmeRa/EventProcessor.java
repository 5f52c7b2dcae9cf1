package DalmeRa;

/**
 * Runs queued events (EventQueueRunner) in a session: each event gets a caller over a new context
 * of the session, with its own result, and the event's input as _input.
 */
public class EventProcessor
{
    private final ScriptSession session;

    public EventProcessor(ScriptSession session)
    {
        this.session = session;
    }

    public ScriptSession getSession()
    {
        return session;
    }

    /** A caller whose pushed items go to the holder; a null output keeps the context's own output item. */
    public Caller createCaller(ResultHolder holder, Item output, Item secondary)
    {
        Context parent = session.getContext();
        Context context = new Context(session, parent.getFunctions());
        context.logger = parent.logger;
        context.getScriptSettings().location = parent.getScriptSettings().location;
        context.setResultHolder(holder);
        if (output != null)
            context.setOutputItem(output);
        context.setSecondaryItem(secondary);
        return new ProcedureCaller(context);
    }

    /** Makes the row the caller's _input. */
    public void prepare(Caller caller, RowImpl input)
    {
        ((ProcedureCaller)caller).getContext().setItem("_input", input.getItem());
    }
}
