package DalmeRa;

/**
 * An error of the mail and JSON components, with their error code (0 when none is given).
 * Unchecked: thrown from methods that declare nothing.
 */
public class SmtpException extends CodedException
{
    public SmtpException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public SmtpException(String message)
    {
        super(message);
    }
}
