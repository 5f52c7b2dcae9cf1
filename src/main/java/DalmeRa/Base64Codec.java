package DalmeRa;

import java.util.Base64;

/**
 * Base64 text of bytes.
 */
public class Base64Codec
{
    /**
     * @param singleLine true for one line; false breaks lines every 76 characters
     */
    public static String encode(byte[] data, boolean singleLine)
    {
        return singleLine ? Base64.getEncoder().encodeToString(data) : Base64.getMimeEncoder().encodeToString(data);
    }
}
