package DalmeRa;

/**
 * Provides the information for the current event that occurred.
 */
public interface LogListener {

  /**
   * Invoked when an error occurs.
   */
  public void onError(int errorCode, String message);

  /**
   * Invoked when an event occurred.
   */
  public void onEvent(String level, int eventId, String eventLogJson);

  /**
   * Invoked when a line is to be sent to the output stream.
   */
  public void onData(byte[] line, boolean isEol);
  public void onWarning(int warningCode, String message);
  public void onInfo(int infoCode, String message);
  public void onComplete();
}
