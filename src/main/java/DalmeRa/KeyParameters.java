package DalmeRa;

/**
 * Key material or an initial vector.
 */
public class KeyParameters
{
    private final byte[] bytes;

    public KeyParameters(byte[] bytes)
    {
        this.bytes = bytes.clone();
    }

    /** The size in bits. */
    public int getSize()
    {
        return bytes.length * 8;
    }

    public byte[] getBytes()
    {
        return bytes.clone();
    }
}
