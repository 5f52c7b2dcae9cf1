/*
 * Passes written bytes to an output stream and an optional mirror, either of which may be null.
 * Any bytes pending in buffer are written first so that order is kept, and the wrapped stream is
 * closed only after setCloseStream(true).
 */
package DalmeRa;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class BufferedOutput implements ByteSink
{
   Vector headers = new Vector();
   Vector trailers = new Vector();

   long bytesWritten = 0;

   private OutputStream stream = null;
   private ByteMirror mirror = null;

   byte[] buffer = new byte[1000];
   int bufferLength = 0;
   /**
    * Off by default, so close() leaves the caller's stream open.
    */
   private boolean closeStream = false;

   public void setCloseStream( boolean value )
   {
      closeStream = value;
   }

   public BufferedOutput( OutputStream stream, ByteMirror mirror )
   {
      this.stream = stream;
      this.mirror = mirror;
   }

   /** Write bytes to output, after any buffered bytes. */
   public void write( byte[] bytes, int start, int length ) throws IOException
   {
      if ( bufferLength != 0 )
      {
         if ( stream != null )
            stream.write( buffer, 0, bufferLength );

         if ( mirror != null )
            mirror.write( buffer, 0, bufferLength );

         bufferLength = 0;
      }

      if ( length != 0 )
      {
         if ( stream != null )
            stream.write( bytes, start, length );

         if ( mirror != null )
            mirror.write( bytes, start, length );
      }
   }

   /** Flush all bytes to output. */
   public void flush() throws IOException
   {
      // A zero-length write only drains the pending buffer; the null array is never read because
      // length is 0.
      write( null, 0, 0 );

      if ( stream != null )
         stream.flush();
   }

   /** Close output. */
   public void close() throws IOException
   {
      write( null, 0, 0 );

      if ( stream != null && closeStream )
         stream.close();
   }
}
