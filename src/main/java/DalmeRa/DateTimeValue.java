package DalmeRa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time with the time zone it is shown in.
 */
public class DateTimeValue
{
    // .NET ticks (100 ns units) at 1970-01-01
    private static final long EPOCH_TICKS = 621355968000000000L;

    private final long millis;
    private final TimeZone zone;

    /**
     * Now, in the local time zone.
     */
    public DateTimeValue()
    {
        this(System.currentTimeMillis(), TimeZone.getDefault());
    }

    public DateTimeValue(long millis, TimeZone zone)
    {
        this.millis = millis;
        this.zone = zone;
    }

    /**
     * The time in a SimpleDateFormat pattern, in this value's time zone.
     */
    public String format(String pattern)
    {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(zone);
        return f.format(new Date(millis));
    }

    /**
     * The time as .NET ticks: 100 ns units since 0001-01-01 UTC.
     */
    public long getTicks()
    {
        return EPOCH_TICKS + millis * 10000;
    }
}
