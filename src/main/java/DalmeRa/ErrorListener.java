package DalmeRa;

/**
 * Receives the errors and messages a script reports.
 */
public interface ErrorListener
{
    void reportError(Exception ex);

    void reportError(String message);

    void logMessage(String type, String message);
}
