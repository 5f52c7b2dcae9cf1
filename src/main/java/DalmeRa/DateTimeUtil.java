package DalmeRa;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.TimeZone;

/**
 * Reads date and time text.
 */
public class DateTimeUtil
{
    /**
     * Reads an ISO 8601 date or date-time ('T' or a space between date and time, optional
     * fraction and zone, "Z" for UTC). Text with a zone keeps it; text without one is taken as
     * UTC when utc is set, else as local time.
     * @param strict true to raise a QueryException on unreadable text; false gives null then
     */
    public static DateTimeValue parse(String text, boolean utc, boolean strict) throws QueryException
    {
        String s = text == null ? "" : text.trim().replace(' ', 'T');
        TimeZone zone = utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        try
        {
            if (s.endsWith("Z") || s.matches(".*T.*[+-]\\d\\d:?\\d\\d$"))
            {
                OffsetDateTime odt = OffsetDateTime.parse(s.endsWith("Z") ? s.substring(0, s.length() - 1) + "+00:00" : s);
                return new DateTimeValue(odt.toInstant().toEpochMilli(), TimeZone.getTimeZone(odt.getOffset()));
            }
            LocalDateTime ldt = s.indexOf('T') >= 0 ? LocalDateTime.parse(s) : LocalDate.parse(s).atStartOfDay();
            ZoneId zoneId = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
            return new DateTimeValue(ldt.atZone(zoneId).toInstant().toEpochMilli(), zone);
        }
        catch (DateTimeParseException e)
        {
            if (strict)
                throw new QueryException("parseDateTime", "The value [" + text + "] is not a valid date.");
            return null;
        }
    }
}
