package DalmeRa;

import java.util.Vector;

/**
 * An event waiting in an EventQueueRunner's queue: the operation or script to call, its type
 * ("log" events are not logged again when they fail), its input item and who gets the rows.
 */
public class QueuedEvent
{
    /** Gets the rows of the call, or null when it failed. */
    public interface Callback
    {
        void onResult(Vector rows);
    }

    public String name;
    public String type;
    public Item input;
    public Callback callback;

    public QueuedEvent(String name, String type, Item input, Callback callback)
    {
        this.name = name;
        this.type = type;
        this.input = input;
        this.callback = callback;
    }
}
