package DalmeRa;

/**
 * A value could not be encoded (ASN.1 output).
 */
public class EncodingException extends CodedException
{
    public EncodingException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
