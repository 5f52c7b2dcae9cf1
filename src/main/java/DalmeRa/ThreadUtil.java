package DalmeRa;

/**
 * Waiting on and waking an object's monitor.
 */
public class ThreadUtil
{
    /**
     * Waits up to the given milliseconds for a notify on the object. An interrupt ends the wait
     * early and stays set on the thread.
     */
    public static void waitOn(Object monitor, long millis)
    {
        synchronized (monitor)
        {
            try
            {
                monitor.wait(millis);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void notifyOn(Object monitor)
    {
        synchronized (monitor)
        {
            monitor.notifyAll();
        }
    }
}
