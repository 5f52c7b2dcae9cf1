package DalmeRa;

/**
 * Byte array slices.
 */
public class ArrayUtil
{
    /**
     * A new array of length bytes copied from data at offset.
     */
    public static byte[] subarray(byte[] data, int offset, int length)
    {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return part;
    }
}
