package DalmeRa;

import java.io.IOException;

/**
 * Receives a copy of every byte written to an output (BufferedOutput's mirror).
 */
public interface ByteMirror
{
    void write(byte[] bytes, int start, int length) throws IOException;
}
