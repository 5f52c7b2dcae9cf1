package DalmeRa;

/**
 * Byte array slices and copies.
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

    public static void copyInto(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length)
    {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
    }
}
