package DalmeRa;

import java.io.IOException;

/**
 * An output of bytes that can be flushed and closed; it can serve as another's mirror too.
 */
public interface ByteSink extends ByteMirror
{
    void flush() throws IOException;

    void close() throws IOException;
}
