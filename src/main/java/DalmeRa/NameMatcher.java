package DalmeRa;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names compared as the provider compares them, and the text forms of names and documents.
 */
public class NameMatcher
{
    private static final Pattern XML_ENCODING = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._-]+)[\"']");

    /**
     * Names are equal ignoring case; null equals only null.
     */
    public static boolean matches(String name, String other)
    {
        return name == null ? other == null : name.equalsIgnoreCase(other);
    }

    /**
     * The text made safe for a URL (percent-encoded).
     */
    public static String escape(String text)
    {
        return BooleanParser.urlEncode(text);
    }

    /**
     * Decodes the bytes of an XML document: by its byte-order mark, else by the encoding its XML
     * declaration names, else as UTF-8.
     */
    public static String decode(byte[] buffer)
    {
        int n = buffer.length;
        if (n >= 3 && (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF)
            return new String(buffer, 3, n - 3, StandardCharsets.UTF_8);
        if (n >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF)
            return new String(buffer, 2, n - 2, StandardCharsets.UTF_16BE);
        if (n >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE)
            return new String(buffer, 2, n - 2, StandardCharsets.UTF_16LE);
        Charset charset = StandardCharsets.UTF_8;
        Matcher m = XML_ENCODING.matcher(new String(buffer, 0, Math.min(n, 200), StandardCharsets.ISO_8859_1));
        if (m.lookingAt() || m.find())
        {
            try
            {
                charset = Charset.forName(m.group(1));
            }
            catch (RuntimeException e)
            {
            }
        }
        return new String(buffer, charset);
    }
}
