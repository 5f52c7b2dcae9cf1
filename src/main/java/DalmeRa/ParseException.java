package DalmeRa;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text or data could not be parsed (XML, ASN.1 structures); code 222 for type validation.
 */
public class ParseException extends CodedException
{
    public ParseException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    /**
     * @return the throwable's class, message and stack trace, for logs
     */
    public static String describe(Throwable throwable)
    {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }
}
