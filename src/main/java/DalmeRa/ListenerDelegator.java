package DalmeRa;

/**
 * Hands each result item of a call to a Listener as a row; without a listener the items are dropped.
 */
public class ListenerDelegator implements ResultHolder
{
    private final Listener listener;

    public ListenerDelegator(Listener listener)
    {
        this.listener = listener;
    }

    public void addResult(Context context, Item item) throws QueryException
    {
        if (listener != null)
            listener.onRow(new RowImpl(item));
    }
}
