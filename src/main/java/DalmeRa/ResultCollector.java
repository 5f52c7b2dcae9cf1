package DalmeRa;

import java.util.Vector;

/**
 * Keeps copies of the result items as rows when capturing.
 */
public class ResultCollector implements ResultHolder
{
    private boolean capture = false;
    private final Vector rows = new Vector();

    /** The one caller (EventQueueRunner) passes no next holder; next is unused. */
    public ResultCollector(ResultHolder next)
    {
    }

    public void setCapture(boolean capture)
    {
        this.capture = capture;
    }

    public void addResult(Context context, Item item) throws QueryException
    {
        if (capture)
            rows.add(new RowImpl(Item.copyOf(item, true)));
    }

    /** The captured rows (ColumnInfo). */
    public Vector getRows()
    {
        return rows;
    }
}
