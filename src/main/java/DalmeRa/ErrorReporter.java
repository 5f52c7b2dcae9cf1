/*
 * Sends errors and messages to the context's logger, tagging each entry with the session user
 * name, or with an empty string when that name is null.
 */
package DalmeRa;

public class ErrorReporter implements ErrorListener {
    private Context context;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    public void reportError(Exception ex) {
        logMessage("error", ex.getMessage());
    }

    public void reportError(String message) {
        logMessage("error", message);
    }

    public void logMessage(String type, String message) {
	String userName = (context.session.userName == null) ? "" : context.session.userName;
	context.logger.log(userName, type, message);
    }
}
