package DalmeRa;

/**
 * The settings of a symmetric cipher: its key, key size, IV size and MAC size. Key sizes are
 * checked against the sizes the algorithm allows.
 */
public class SymmetricCipher
{
    private final KeySizeRange[] keySizes;

    private final int blockSize;

    private byte[] key;

    private int keySize;

    private int ivSize;

    private int macSize;

    public SymmetricCipher(int blockSize, KeySizeRange[] keySizes)
    {
        this.blockSize = blockSize;
        this.keySizes = keySizes;
        this.ivSize = blockSize;
    }

    public void setKeySize(int bits) throws CryptoException
    {
        if (!CryptoUtils.isValidKeySize(keySizes, bits))
            CryptoUtils.throwInvalidKeySize(keySizes);
        if (key != null && key.length * 8 != bits)
            key = null;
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
