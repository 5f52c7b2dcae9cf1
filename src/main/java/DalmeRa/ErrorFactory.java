package DalmeRa;

/**
 * Builds the QueryExceptions the provider throws, their messages with {0}, {1}, ... filled from
 * the arguments.
 */
public class ErrorFactory
{
    public static QueryException create(String code, String message, Object... args)
    {
        return new QueryException(code, format(message, args));
    }

    public static QueryException create(int code, String message)
    {
        return new QueryException(String.valueOf(code), message);
    }

    public static String format(String message, Object[] args)
    {
        return BooleanParser.format(message, args);
    }
}
