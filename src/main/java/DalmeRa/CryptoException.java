package DalmeRa;

/**
 * A cryptographic operation could not be done: bad parameters, unsupported algorithm.
 */
public class CryptoException extends CodedException
{
    public CryptoException(String message)
    {
        super(message);
    }
}
