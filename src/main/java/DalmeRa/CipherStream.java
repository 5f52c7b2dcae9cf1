package DalmeRa;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Encrypts or decrypts a stream of data with a block cipher in CBC mode with PKCS #5 padding.
 * The subclass transforms the current block in place; modes 3 and 4 encrypt, all other modes
 * decrypt. Feed the data to update and end with doFinal.
 */
abstract class CipherStream
{
    // The block being transformed
    protected byte[] block;

    protected int cipherMode;

    protected int algorithm;

    protected boolean keyReady;

    protected boolean ivReady;

    private final byte[] iv;

    // The previous cipher block (the IV at the start)
    private byte[] feedback;

    // Input not yet transformed: a part block, and when decrypting the last block, which holds
    // the padding
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    CipherStream(byte[] iv, int blockSize, int ivSize, int algorithm, int mode)
    {
        block = new byte[blockSize];
        this.iv = Arrays.copyOf(iv, ivSize);
        feedback = this.iv.clone();
        this.algorithm = algorithm;
        cipherMode = mode;
    }

    /**
     * Transforms the current block in place.
     */
    protected abstract void transform() throws Exception;

    protected boolean isReady()
    {
        return keyReady && ivReady;
    }

    protected boolean isEncrypting()
    {
        return cipherMode == 3 || cipherMode == 4;
    }

    /**
     * Transforms the whole blocks of the data given so far and returns them.
     */
    public byte[] update(byte[] data, int offset, int length) throws CryptoException
    {
        pending.write(data, offset, length);
        byte[] buffered = pending.toByteArray();
        int whole = buffered.length - buffered.length % block.length;
        if (!isEncrypting() && whole == buffered.length)
            whole = Math.max(0, whole - block.length);
        pending.reset();
        pending.write(buffered, whole, buffered.length - whole);
        return transformBlocks(buffered, whole);
    }

    /**
     * Transforms the rest: pads it when encrypting, checks and strips the padding when
     * decrypting. The stream then starts again from the IV.
     */
    public byte[] doFinal() throws CryptoException
    {
        byte[] buffered = pending.toByteArray();
        pending.reset();
        try
        {
            if (isEncrypting())
            {
                int pad = block.length - buffered.length % block.length;
                byte[] padded = Arrays.copyOf(buffered, buffered.length + pad);
                Arrays.fill(padded, buffered.length, padded.length, (byte) pad);
                return transformBlocks(padded, padded.length);
            }
            if (buffered.length == 0)
                return buffered;
            if (buffered.length != block.length)
                throw new CryptoException("Encrypted data is not a whole number of blocks.");
            byte[] out = transformBlocks(buffered, buffered.length);
            int pad = out[out.length - 1] & 0xff;
            if (pad < 1 || pad > block.length)
                throw new CryptoException("Bad padding in encrypted data.");
            for (int i = out.length - pad; i < out.length; i++)
                if (out[i] != (byte) pad)
                    throw new CryptoException("Bad padding in encrypted data.");
            return Arrays.copyOf(out, out.length - pad);
        }
        finally
        {
            feedback = iv.clone();
        }
    }

    private byte[] transformBlocks(byte[] data, int length) throws CryptoException
    {
        if (!isReady())
            throw new CryptoException("The cipher key or IV is not set.");
        boolean encrypting = isEncrypting();
        byte[] out = new byte[length];
        for (int i = 0; i < length; i += block.length)
        {
            System.arraycopy(data, i, block, 0, block.length);
            byte[] input = block.clone();
            if (encrypting)
                xor(block, feedback);
            try
            {
                transform();
            }
            catch (CryptoException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new CryptoException("Block transform failed: " + ex.getMessage());
            }
            if (encrypting)
            {
                feedback = block.clone();
            }
            else
            {
                xor(block, feedback);
                feedback = input;
            }
            System.arraycopy(block, 0, out, i, block.length);
        }
        return out;
    }

    private static void xor(byte[] target, byte[] with)
    {
        for (int i = 0; i < target.length; i++)
            target[i] ^= with[i];
    }
}
