package DalmeRa;

// ===================================================================
// CodedException class
//
// An unchecked exception that carries an integer error code
// along with its message.
// ===================================================================
public class CodedException extends RuntimeException
{
    // Private Members

    // The error code, 0 unless given
    private int errorCode = 0;

    // Public Methods

    // A simple interface for reporting Java errors

    public static String messageOf(Throwable throwable)
    {
        // Returns the message unchanged, which may be null.
        return throwable.getMessage();

    }

    /**
     * @param throwable the exception to read the code from
     * @return the error code of the exception
     */
    public static int codeOf(Throwable throwable)
    {
        return codeFrom(throwable);
    }

    // Private Methods

    private static int codeFrom(Throwable throwable)
    {
        // Other exceptions are 700
        if (throwable instanceof CodedException)
        {
            return ((CodedException) throwable).getErrorCode();
        }
        else
        {
            // Any throwable that is not a CodedException gets code 700.
            return 700;
        }
    }

    /**
     * @param throwable the exception to read the message from
     * @return the message of the exception
     */
    private static String messageFrom(Throwable throwable)
    {
        if (throwable instanceof CodedException)
        {
            return ((CodedException) throwable).getMessage();
        }
        else
        {
            // Other throwables get a "System error: " prefix on their message.
            return "System error: " + CodedException.messageOf(throwable);
        }
    }

    // Some very basic constructors

    public CodedException(Throwable cause, int errorCode, String message)
    {
        super(message, cause);
        this.errorCode = errorCode;

    }

    public CodedException(int errorCode, String message)
    {
        // No cause is attached.
        this(null, errorCode, message);
    }

    public CodedException(String message)
    {
        // Code 0 when none is given.
        this(0, message);
    }

    public CodedException(Throwable cause, String message)
    {
        // Takes the code from the cause: its own code for a CodedException, 700 for anything else,
        // including a null cause.
        this(cause, codeFrom(cause), message);
    }

    public CodedException(Throwable cause)
    {
        // A null cause throws NullPointerException here, since messageFrom reads its message.
        this(cause, messageFrom(cause));
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
