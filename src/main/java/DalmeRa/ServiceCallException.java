package DalmeRa;

/**
 * A call to a remote service (a web service request) failed; the code is the HTTP status or
 * the service's own error code.
 */
public class ServiceCallException extends CodedException
{
    public ServiceCallException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ServiceCallException(Throwable cause, int errorCode, String message)
    {
        super(cause, errorCode, message);
    }
}
