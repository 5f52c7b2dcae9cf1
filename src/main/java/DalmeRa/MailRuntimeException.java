package DalmeRa;

/**
 * Wraps an SmtpException at the SmtpClient's public surface; keeps its code and message.
 */
public class MailRuntimeException extends CodedException
{
    public MailRuntimeException(SmtpException cause)
    {
        super(cause);
    }
}
