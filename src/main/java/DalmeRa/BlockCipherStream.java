package DalmeRa;

/**
 * The BlockCipherStream class provides a stream interface through which data
 * can be encrypted or decrypted with a 64-bit block cipher
 */
class BlockCipherStream extends CipherStream
{

    // The session subkeys used by the cipher
    private short[] subkeys = new short[52];

    /**
     * Constructor
     * 
     * @param key
     *            The encryption key
     * @param iv
     *            The initialization vector
     * @param algo
     *            The encryption algorithm
     * @param mode
     *            The encryption mode
     */
    BlockCipherStream(byte[] key, byte[] iv, int algo, int mode)
    {
        super(iv, 8, 8, algo, mode);

        // Modes 3 and 4 take the forward key schedule and all other modes the inverse; the
        // direction is fixed here for the life of the stream.
        if ((cipherMode == 4) || (cipherMode == 3))
            CipherEngine.keySchedule(key, subkeys);
        else
            CipherEngine.inverseKeySchedule(key, subkeys);

        keyReady = true;
        ivReady = true;
    }

    /**
     * Runs the transform for a stream block
     */
    @Override
    protected void transform() throws Exception
    {
        // Uses the subkeys prepared in the constructor for every block.
        CipherEngine.processBlock(block, subkeys);
    }
}
