package DalmeRa;

import java.io.InputStream;
import java.net.Socket;

/**
* Socket connection that forwards its events to a result sink
* under its session id.
*/
public class SocketConnection extends AbstractConnection implements Cloneable
{
   private ResultSink sink = null;

   private int pendingHeaderBytes = 0;

   protected boolean ready = false;

   protected String sessionId = null;

   SocketConnection( ResultSink sink, Socket socket, Object host, String sessionId )
   {
      super( null, socket, host );
      this.sink = sink;
      // A non-zero count marks that the next frame may be a header packet to drop. Only whether it
      // is zero is ever tested, and only when the inherited headerMode is set.
      this.pendingHeaderBytes = headerMode ? 16 : 0;
      this.sessionId = sessionId;
   }

   /** Set true if ready to receive requests. */
   @Override
   public void setReady( boolean ready )
   {
      this.ready = ready;
   }

   /** Check if ready to receive requests. */
   @Override
   public boolean isReady()
   {
      return ready;
   }

   /** Consume the stream without processing. */
   public void consume( InputStream stream )
   {
      readFrom( stream );
   }

   /** Get session id. */
   public String getSessionId()
   {
      return sessionId;
   }

   /** Get session label. */
   public String getLabel()
   {
      return getName();
   }

   /** Error received. */
   @Override
   public void onError( int code, String message )
   {
      // Every event is passed to the sink tagged with this connection's session id, so one sink
      // can tell sessions apart.
      sink.error( sessionId, code, message );
   }

   /** Connection closed. */
   @Override
   public void onClose()
   {
      sink.close( sessionId );
   }

   /** Undecoded frame data available. If fininshed = false, the data
   is only a fragment/frame of the entire message. */
   @Override
   public void onData( byte[] data, boolean fininshed )
   {
      // In header mode the first frame is dropped if it is the expected header packet.
      if ( pendingHeaderBytes > 0 )
      {
         // Only the first frame is checked. A match is swallowed; any other frame clears the
         // expectation below and is forwarded, so a later matching frame passes through unchanged.
         if ( data.length >= 4 &&
                 data[ 0 ] == 0x14 &&
                 data[ 1 ] == 0 &&
                 data[ 2 ] == 0 &&
                 data[ 3 ] == 0x0c )
         {
            pendingHeaderBytes = 0;
            return;
         }
      }

      pendingHeaderBytes = 0;
      sink.data( sessionId, data, fininshed );
   }

   /** Warning. */
   @Override
   public void onWarning( int code, String message )
   {
      sink.warning( sessionId, code, message );
   }

   /** Information. */
   @Override
   public void onInfo( int code, String message )
   {
      sink.info( sessionId, code, message );
   }

   /** Requested operation has completed. */
   @Override
   public void onResult( byte[] result, String webUrl, String documentId, String categoryId, boolean[] columns )
   {
      sink.result( sessionId, result, webUrl, documentId, categoryId, columns );
   }

   /** Message from server. */
   @Override
   public void onMessage( String message )
   {
      sink.message( sessionId, message );
   }

   /** Clone is not supported by Connection. */
   @Override
   public Object clone()
   {
      // Always throws, so a connection is never duplicated with the same sink and session id.
      throw new SmtpException( 702, "Clone is not supported by Connection." );
   }
}
