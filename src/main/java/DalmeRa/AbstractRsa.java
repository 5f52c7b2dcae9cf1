package DalmeRa;

/**
 * Base of the RSA algorithms: the key size in bits and the sizes allowed.
 */
public abstract class AbstractRsa {
    protected int keySize;

    protected KeySizeRange[] keySizes;

    public abstract RsaKeyParams exportKey(boolean includePrivate) throws CryptoException;

    public abstract void importKey(RsaKeyParams keyParams) throws CryptoException;
}
