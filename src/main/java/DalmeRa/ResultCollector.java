package DalmeRa;

import java.util.Vector;

/**
 * Keeps copies of the result items as rows when capturing, and passes every item on to the next
 * holder when there is one.
 */
public class ResultCollector implements ResultHolder
{
    private final ResultHolder next;
    private boolean capture = false;
    private final Vector rows = new Vector();

    public ResultCollector(ResultHolder next)
    {
        this.next = next;
    }

    public void setCapture(boolean capture)
    {
        this.capture = capture;
    }

    public void addResult(Context context, Item item) throws QueryException
    {
        if (capture)
            rows.add(new RowImpl(Item.copyOf(item, true)));
        if (next != null)
            next.addResult(context, item);
    }

    /** The captured rows (ColumnInfo). */
    public Vector getRows()
    {
        return rows;
    }
}
