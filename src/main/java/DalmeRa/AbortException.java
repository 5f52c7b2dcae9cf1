package DalmeRa;

/**
 * Raised to stop the running script or feed without it counting as a failure.
 */
public class AbortException extends QueryException
{
    public AbortException(String code, String message)
    {
        super(code, message);
    }
}
