package DalmeRa;

/**
 * A key could not be decoded (code 280): wrong password or unknown format.
 */
public class KeyDecodeException extends CodedException
{
    public KeyDecodeException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
