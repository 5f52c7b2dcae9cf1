package DalmeRa;

/**
 * Where pushed items go: the result of a script run or of an operation call.
 */
public interface ResultHolder
{
    void addResult(Context context, Item item) throws QueryException;
}
