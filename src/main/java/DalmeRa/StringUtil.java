package DalmeRa;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * BooleanParser's helpers under the name some files call them by, and base64 text decoding.
 */
public class StringUtil extends BooleanParser
{
    /**
     * Decodes base64 text (line breaks allowed) to a UTF-8 string.
     */
    public static String base64Decode(String value)
    {
        return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
