package DalmeRa;

/**
 * The error a script, an operation or a query raises: a DataException, so callers that catch
 * DataException catch it too.
 */
public class QueryException extends DataException
{
    public QueryException(String code, String message)
    {
        super(code, message);
    }
}
