package DalmeRa;

import java.nio.ByteBuffer;

/**
 * A fixed-size page of bytes holding records; longs are stored big-endian at byte offsets.
 */
public class Page
{
    private final ByteBuffer data;

    public Page(int size)
    {
        data = ByteBuffer.allocate(size);
    }

    public long readLong(int offset)
    {
        return data.getLong(offset);
    }

    public void writeLong(int offset, long value)
    {
        data.putLong(offset, value);
    }
}
