package DalmeRa;

/**
 * A file could not be opened, read or closed (4: missing or unreadable, 304: close failed).
 */
public class FileStreamException extends CodedException
{
    public FileStreamException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
