package DalmeRa;

/**
 * Receives the events of an SmtpClient; the client's notify methods call these.
 */
public interface MailEventListener
{
    /** A protocol line: sender is "client" or "server", id the reply code (0 for a command). */
    void a(String sender, int id, String text);

    /** Progress of the message data sent, in percent. */
    void a(int pos);

    /** Connection status: type is SmtpEngine.STATUS_CONNECTED or STATUS_DISCONNECTED. */
    void a(int type, String text);

    /** An error, just before it is thrown. */
    void a(String text);

    /** Transfer event: id is SmtpEngine.EVENT_START_TRANSFER or EVENT_END_TRANSFER. */
    void b(int id, String text);

    /** The code of each server reply. */
    void b(int code);

    /** Bytes moved: direction 0 sent, the count and the speed in bytes per second. */
    void a(int direction, long count, int speed);
}
