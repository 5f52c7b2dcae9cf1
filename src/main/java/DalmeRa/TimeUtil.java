package DalmeRa;

/**
 * Time stamps for logs.
 */
public class TimeUtil
{
    /**
     * Now as local ISO 8601 text with milliseconds and offset.
     */
    public static String now()
    {
        return new DateTimeValue().format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    }
}
