package DalmeRa;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The file operations the storage code asks of a file system.
 */
public interface FileSystem
{
    File[] listRoots();

    /**
     * Opens the named file for reading and writing, sized to the given length.
     */
    RandomAccessFile createRandomAccessFile(String name, long size) throws IOException;
}
