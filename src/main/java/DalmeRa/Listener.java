package DalmeRa;

/**
 * Receives the rows of a call as the operation pushes them.
 */
public interface Listener
{
    void onRow(ColumnInfo row) throws QueryException;
}
