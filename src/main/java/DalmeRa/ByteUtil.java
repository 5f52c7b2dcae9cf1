package DalmeRa;

/**
 * Text buffer helpers of the stream parsers.
 */
public class ByteUtil
{
    /**
     * The text between start and until, the bounds kept within the buffer: never raises.
     */
    public static String substring(CharSequence buffer, int start, int until)
    {
        int end = Math.min(until, buffer.length());
        int begin = Math.max(0, Math.min(start, end));
        return buffer.subSequence(begin, end).toString();
    }

    /**
     * A parsed value as text for callbacks: null gives "".
     */
    public static String normalize(String value)
    {
        return BooleanParser.asString(value);
    }
}
