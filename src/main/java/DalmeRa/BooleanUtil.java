package DalmeRa;

/**
 * BooleanParser's helpers under the name some files call them by.
 */
public class BooleanUtil extends BooleanParser
{
    /**
     * As BooleanParser.parseBoolean, but an absent value (a row without IsHidden) reads false.
     */
    public static boolean parseBoolean(String value) throws QueryException
    {
        return !isEmpty(value) && BooleanParser.parseBoolean(value);
    }
}
