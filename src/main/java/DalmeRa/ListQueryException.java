package DalmeRa;

/**
 * A SharePoint list request failed: the service call's error as a QueryException, its code the
 * code of the failed call.
 */
public class ListQueryException extends QueryException
{
    public ListQueryException(ServiceCallException cause)
    {
        super(String.valueOf(cause.getErrorCode()), cause.getMessage());
        initCause(cause);
    }
}
