package DalmeRa;

/**
 * A checked error of the data layer. The code names where it arose (a keyword such as
 * "rsb:read", or a function name); FeedParser and others record it as the error code.
 */
public class DataException extends Exception
{
    private final String code;

    public DataException(String code, String message)
    {
        super(message);
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
