package DalmeRa;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * A connection over a socket. readFrom reads what arrives on a stream (the socket's) and hands it
 * to the on* callbacks: onData for each block read (finished when nothing more is waiting),
 * onClose at the end of the stream, onError when reading fails.
 */
public abstract class AbstractConnection
{
   /** In header mode a connection expects a header frame before the data; new connections take it. */
   protected static boolean headerMode = false;

   protected Socket socket;

   protected Object host;

   /** parent: the connection this one was made from, if any (not used here). */
   protected AbstractConnection( AbstractConnection parent, Socket socket, Object host )
   {
      this.socket = socket;
      this.host = host;
   }

   /** The host given, or else the socket's remote address. */
   public String getName()
   {
      if ( host != null )
         return String.valueOf( host );

      return socket != null ? String.valueOf( socket.getRemoteSocketAddress() ) : "";
   }

   /** Reads the stream to its end, calling onData per block, then onClose; onError if reading fails. */
   protected void readFrom( InputStream stream )
   {
      byte[] buffer = new byte[ 8192 ];

      try
      {
         int count;

         while ( ( count = stream.read( buffer ) ) != -1 )
         {
            if ( count > 0 )
               onData( Arrays.copyOf( buffer, count ), stream.available() == 0 );
         }

         onClose();
      }
      catch ( IOException x )
      {
         onError( CodedException.codeOf( x ), x.getMessage() );
      }
   }

   public abstract void setReady( boolean ready );

   public abstract boolean isReady();

   public abstract void onError( int code, String message );

   public abstract void onClose();

   public abstract void onData( byte[] data, boolean finished );

   public abstract void onWarning( int code, String message );

   public abstract void onInfo( int code, String message );

   public abstract void onResult( byte[] result, String webUrl, String documentId, String categoryId, boolean[] columns );

   public abstract void onMessage( String message );
}
