package DalmeRa;

/**
 * The settings of a symmetric cipher: its key, key size, IV size and MAC size. Key sizes are
 * checked against the sizes the algorithm allows.
 */
public class SymmetricCipher
{
    private final KeySizeRange[] keySizes;

    private byte[] key;

    private int keySize;

    private int ivSize;

    private int macSize;

    public SymmetricCipher(int blockSize, KeySizeRange[] keySizes)
    {
        this.keySizes = keySizes;
        this.ivSize = blockSize;
    }

    public void setKeySize(int bits) throws CryptoException
    {
        if (!CryptoUtils.isValidKeySize(keySizes, bits))
            CryptoUtils.throwInvalidKeySize(keySizes);
        keySize = bits;
    }

    public void setKey(byte[] key) throws CryptoException
    {
        setKeySize(key.length * 8);
        this.key = key.clone();
    }

    public void setIvSize(int num)
    {
        ivSize = num;
    }

    public void setMacSize(int bits)
    {
        macSize = bits;
    }
}
