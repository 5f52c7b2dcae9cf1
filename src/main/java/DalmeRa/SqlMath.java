package DalmeRa;

/**
 * Number reading and rounding for the SQL math functions.
 */
public class SqlMath
{
    /**
     * Reads a number into result[0]; false when the text is not one.
     */
    public static boolean tryParseDouble(String value, double[] result)
    {
        try
        {
            result[0] = Double.parseDouble(value.trim());
            return true;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    public static void invalidArgument(String function, String value) throws QueryException
    {
        throw ErrorFactory.create(function, "Invalid argument [{0}]: a number is required.", value);
    }

    /**
     * A whole number, as CEILING's info gives its output type int: CEILING(2.1) is 3.
     */
    public static long ceiling(double value)
    {
        return (long) Math.ceil(value);
    }
}
