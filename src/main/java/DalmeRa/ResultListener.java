package DalmeRa;

import java.util.Vector;

/**
 * The result of one SharePointConnection call: a copy of every pushed item, in push order.
 * With logInfo set, each row is also written to the context's log as type "info".
 */
public class ResultListener implements ResultHolder
{
    private final boolean logInfo;
    private Vector results = new Vector();
    private ColumnInfo lastRecord = null;

    /** The engine is the session's caller; the rows need nothing of it. */
    public ResultListener(Caller engine, boolean logInfo)
    {
        this.logInfo = logInfo;
    }

    public void addResult(Context context, Item item) throws QueryException
    {
        RowImpl row = new RowImpl(Item.copyOf(item, true));
        results.add(row);
        lastRecord = row;
        if (logInfo && context.logger != null)
            context.logger.log(context.session == null ? "" : context.session.userName, "info", "Result row " + results.size() + ".");
    }

    public Vector getResults()
    {
        return results;
    }

    public ColumnInfo getLastRecord()
    {
        return lastRecord;
    }

    public void clear()
    {
        results = new Vector();
        lastRecord = null;
    }
}
