/*
 * Callback for connection events: status and notice codes, name/value pairs, results with URL,
 * document and category ids and column flags, text, counts, packet progress and log lines.
 */
package DalmeRa;

public interface ConnectionListener
{
   public void onStatus( int code );

   public void onNotice( int code, String message );

   public void onPair( String name, String value );

   public void onCode( int status, String message, int code );

   public void onSignal( int code, String message );

   public void onResult( byte[] data, String webUrl, String documentId, String categoryId, boolean[] columns );

   public void onText( String message );

   public void onCount( int length );

   public void onPacket( int code, long bytesSent, int bytesToSend, byte[] buffer, boolean isFinal );

   public void log( String label, int level, String message );
}
