/*
 * Presents a run of numbered files as one byte stream. openFile puts the zero-padded counter into
 * the path pattern, opens that file and advances the counter. read and available open the next
 * file whenever the current one reports nothing available, and the run ends when a file cannot be
 * opened, after which read returns -1. Bulk reads go byte by byte through read, so a switch can
 * happen in the middle of one.
 */
package DalmeRa;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The purpose of this class is to allow file paths to contain a counter
 * when reading multiple files in sequence.
 * For example: myFile???.csv results in:
 *              myFile000.csv
 *              myFile001.csv
 *              ...
 *
 */
class NumberedFileInputStream extends InputStream {
    /**
     * The file being read; null once the numbered run has ended.
     */
    private InputStream stream;
    private String pathPattern = "";
    private boolean hasCounter = false;
    /**
     * Number put into the next file name; when the run ends it equals the count of files opened.
     */
    private int counter = 0;

    public NumberedFileInputStream(String path) throws FileStreamException
    {
        pathPattern = path;
        openFile(path);
    }

    private void openFile(String path) throws FileStreamException
    {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch(IOException e) {
            throw new FileStreamException(304, "Error closing file \"" + path + "\".");
        }
        // replace the question marks in path with the counter
        if (path.indexOf("?") > 0) {
            hasCounter = true;
            // Only the first run of '?' is replaced, padded to its width but never cut:
            // "data??.csv" with counter 7 opens "data07.csv", and with 123 opens "data123.csv".
            int start = path.indexOf("?");
            int len=0;
            for(int i=start; (i<path.length() && path.charAt(i)=='?'); i++) {
                len++;
            }
            String sCounter = counter + "";
            while(len > sCounter.length()) {
                sCounter = "0" + sCounter;
            }
            path = path.substring(0, start) + sCounter + path.substring(start+len);

            counter++;
        }

        // open the new file for reading if it exists
        File file = new File(path);
        boolean exists = file.exists();
        // With a counter this value is already at least 1, so only a missing plain path throws
        // here.
        if ((counter == 0) && !exists) {
            throw new FileStreamException(4, "File \"" + path + "\" does not exist.");
        }
        try {
            stream = new BufferedInputStream(new FileInputStream(path));
        } catch (IOException e) {
            // A failure after numbering ends the run: with data00 and data01 present, opening
            // data02 leaves counter at 2 and turns numbering off.
            if (counter > 0) {
                stream = null;
                counter--;
                hasCounter = false;
            } else {
                throw new FileStreamException(4, "Cannot open file \"" + path + "\" for reading.");
            }
        }

    }

    @Override
    public int read() throws IOException
    {
        // A zero available count is taken as the end of the current file.
        if (hasCounter && (available()==0)) {
            openFile(pathPattern);
        }
        return (stream==null) ? -1 : stream.read();
    }

    @Override
    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length
                || len < 0 || off+len > b.length
                || off+len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // Only a -1 on the first byte reports end of stream; an IOException after it is swallowed
        // and the count read so far is returned.
        int c = read();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte)c;

        int i = 1;
        try {
            for (; i < len ; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                if (b != null) {
                    b[off + i] = (byte)c;
                }
            }
        } catch (IOException ee) {
        }
        return i;
    }

    @Override
    public long skip(long n) throws IOException
    {
        return stream.skip(n);
    }

    @Override
    public int available() throws IOException
    {
        // Calling available can open the next file as a side effect.
        if (hasCounter && stream.available()==0) {
            openFile(pathPattern);
        }
        return stream==null ? 0 : stream.available();
    }

    @Override
    public void close() throws IOException
    {
        if (stream != null) {
            stream.close();
        }
    }

    @Override
    public void mark(int readlimit)
    {
        // Mark, reset and skip act only on the current file; switching to the next file replaces
        // the stream they refer to.
        stream.mark(readlimit);
    }

    @Override
    public void reset() throws IOException
    {
        stream.reset();
    }

    @Override
    public boolean markSupported()
    {
        return stream.markSupported();
    }

    /**
     * @return the counter
     */
    public int getCounter() {
        return counter;
    }
}
