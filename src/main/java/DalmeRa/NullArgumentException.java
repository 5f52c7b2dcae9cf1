package DalmeRa;

/**
 * A required argument was null; the message names the argument.
 */
public class NullArgumentException extends IllegalArgumentException
{
    public NullArgumentException(String argumentName)
    {
        super("Value cannot be null. Parameter name: " + argumentName);
    }
}
