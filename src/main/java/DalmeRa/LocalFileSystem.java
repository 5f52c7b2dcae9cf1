/*
 * A file system backed by the local disk: roots come from File.listRoots, and random-access files
 * open in read-write mode.
 */
package DalmeRa;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LocalFileSystem extends FileSystemBase implements FileSystem {

  //////////////////////////////////////////////////////////////////////////
  // Public Methods
  //////////////////////////////////////////////////////////////////////////

  @Override
  public File[] listRoots() {
    return File.listRoots();
  }

  @Override
  public RandomAccessFile createRandomAccessFile(String name, long size)
          throws IOException {
    // Seeking to size and then setting the length leaves the file exactly size bytes long, with
    // the pointer at its end.
    RandomAccessFile out = new RandomAccessFile(name, "rw");
    out.seek(size);
    out.setLength(size);
    return out;
  }

}
