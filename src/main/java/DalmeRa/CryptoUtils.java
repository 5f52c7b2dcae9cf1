package DalmeRa;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cryptographically secure algorithm helper methods.
 */
public class CryptoUtils
{

    private static Pattern cipherPattern =
        Pattern.compile(
            "((?:3|triple)?des|aes|rc2|cast5|cast128|(?:blow|two)fish|rc4|idea|arcfour|(?:xx|x)?tea)((?<=aes)128|192|256)?((?<=arcfour)(?:128|256))?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?", Pattern.CASE_INSENSITIVE);

    /**
     * Sets the IV size for the cipher.
     *
     * @param cipher
     *            A symmetric cipher
     * @param num
     *            The block size of the IV
     */
    public static void setIvSize(SymmetricCipher cipher, int num)
    {
        cipher.setIvSize(num);
    }

    /**
     * Sets the MAC size for the message authentication code.
     *
     * @param mac
     *            A message authentication code
     * @param bits
     *            The size of the MAC
     */
    public static void setMacSize(SymmetricCipher mac, int bits)
    {
        mac.setMacSize(bits);
    }

    /**
     * Initializes the key.
     *
     * @param cipher
     *            A symmetric cipher
     * @param key
     *            The key material
     * @exception CryptoException
     *                If the key does not match the cipher requirements
     */
    public static void setKeyBytes(SymmetricCipher cipher, byte[] key)
        throws CryptoException
    {
        cipher.setKey(key);
    }

    /**
     * Initializes the key of the specified bit length.
     *
     * @param cipher
     *            A symmetric cipher
     * @param bits
     *            The key size in bits
     * @exception CryptoException
     *                If the specified bit length does not match the cipher
     *                requirements
     */
    public static void setKeySize(SymmetricCipher cipher, int bits)
        throws CryptoException
    {
        cipher.setKeySize(bits);
    }

    /**
     * Returns the bit size for the key parameters or IV.
     *
     * @param param
     *            A parameter for an algorithm or mode
     */
    public static int getParameterSize(KeyParameters param)
    {
        return param.getSize();
    }

    /**
     * Returns the key bytes for the parameter initialization, or the initial
     * value bytes in case of IV.
     *
     * @param param
     *            A parameter for an algorithm or mode
     */
    public static byte[] getParameterBytes(KeyParameters param)
    {
        return param.getBytes();
    }

    /**
     * Initializes the signer with the specified key.
     *
     * @param signer
     *            A signature algorithm
     * @param key
     *            The key material
     * @exception CryptoException
     *                If the key does not match the signature algorithm
     *                requirements
     */
    public static void setSignerKey(Signer signer, byte [] key)
        throws CryptoException
    {
        signer.setKey(key);
    }

    /**
     * Creates a symmetric cipher.
     *
     * @param algorithmName
     *            A symmetric cipher algorithm name
     * @return symmetric cipher
     */
    public static SymmetricCipher createSymmetricCipher(String algorithmName)
        throws CryptoException
    {
        Matcher m = cipherPattern.matcher(algorithmName);
        if (m.matches())
            return CryptoFactory.getInstance().createCipher(m.group(1));
        else
            throw new CryptoException("Symmetric algorithm \"" + algorithmName
                + "\" is not supported.");
    }

    /**
     * An attempt to create a cryptographically secure random byte source.
     * Returns null if the algorithm is not available.
     *
     * @return Cryptographically secure random byte source
     */
    public static RandomSource tryCreateRandomSource(String algorithm)
    {
        RandomSource src = null;

        try
        {
            src = CryptoFactory.getInstance().createRandomSource(algorithm);
        }
        catch (CryptoException noNeed)
        {
        }

        return src;

    }

    /**
     * Creates a parameters object for a cipher or signer.
     *
     * @param paramsSpec
     *            A description of key parameters or initial vector
     * @return Key material
     */
    public static KeyParameters createKeyParameters(String paramsSpec)
        throws CryptoException
    {
        return CryptoFactory.getInstance().createParameters(paramsSpec);
    }

    /**
     * Creates a signature algorithm.
     *
     * @param algorithmName
     *            A signer algorithm name
     * @return Signature algorithm
     */
    public static Signer createSigner(String algorithmName)
        throws CryptoException
    {
        return CryptoFactory.getInstance().createSigner(algorithmName);
    }

    /**
     * Generates a random byte array, using the most cryptographically secure
     * source available.
     *
     * @param size
     *            The size of the output random byte array
     * @return Random byte array
     */
    public static byte[] generateRandomBytes(int size)
    {
        byte[] buf = new byte[size];
        fillRandomBytes(buf, 0, size);
        return buf;
    }

    /**
     * Fills a specified byte array with a cryptographically secure random byte
     * sequence, using the most cryptographically secure source available.
     *
     * @param buf
     *            The array to fill with random bytes
     * @param offset
     *            The offset in the array
     * @param size
     *            The number of bytes to fill
     */
    public static void fillRandomBytes(byte[] buf, int offset, int size)
    {
        RandomSource source = tryCreateRandomSource("RNG");
        fillFromRandomSource(source, buf, offset, size);
    }

    /**
     * Fills the specified byte array with random bytes, using the specified
     * source.
     *
     * @param source
     *            A cryptographically secure random number source
     * @param buf
     *            The array to fill with random bytes
     * @param offset
     *            The offset in the array
     * @param size
     *            The number of bytes to fill
     */
    public static void fillFromRandomSource(RandomSource source,
        byte[] buf, int offset, int size)
    {
        int len = Math.min(size, buf.length - offset);
        byte[] chunk = new byte[len];
        source.nextBytes(chunk);
        System.arraycopy(chunk, 0, buf, offset, len);
    }

    /**
     * Dumps a positive number to a big-endian array of bytes without the sign
     * byte in case that byte is not required.
     *
     * @param value
     *            The number to dump
     * @return The array of bytes
     */
    public static byte[] toUnsignedBytes(BigInteger value)
    {
        return stripLeadingZero(value.toByteArray());
    }

    /**
     * If the first byte is zero, a copy without that byte is returned,
     * otherwise the original array.
     *
     * @param buffer
     *            The input array
     * @return The cleaned array
     */
    public static byte[] stripLeadingZero(byte[] buffer)
    {
        if (buffer[0] == 0)
        {
            byte[] src = buffer;
            buffer = new byte[src.length - 1];
            System.arraycopy(src, 1, buffer, 0, buffer.length);
        }
        return buffer;
    }

    /**
     * Returns the minimum allowed value for the key size range.
     *
     * @param range
     *            The range
     * @return The bitsize
     */
    public static int getMinimumSize(KeySizeRange range)
    {
        return range.getMinimum();
    }

    /**
     * Returns the maximum allowed value for the key size range.
     *
     * @param range
     *            The range
     * @return The bitsize
     */
    public static int getMaximumSize(KeySizeRange range)
    {
        return range.getMaximum();
    }

    /**
     * Returns the allowed increment for the key size range.
     *
     * @param range
     *            The range
     * @return The bitsize increment
     */
    public static int getSizeIncrement(KeySizeRange range)
    {
        return range.getIncrement();
    }

    /**
     * Checks whether the specified bit length is valid with the range of key
     * sizes.
     *
     * @param sizes
     *            The ranges in which the key size must be valid
     * @param size
     *            The specified bit length
     * @return Is the key size value valid
     */
    public static boolean isValidKeySize(KeySizeRange[] sizes, int size)
    {
        for (int idx = 0; idx < sizes.length; idx++)
        {
            KeySizeRange range = sizes[idx];
            if (size >= getMinimumSize(range) && size <= getMaximumSize(range)
                && (size - getMinimumSize(range)) % getSizeIncrement(range) == 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Throws a detailed invalid key exception message.
     *
     * @param sizes
     *            The acceptable key sizes
     */
    public static void throwInvalidKeySize(KeySizeRange[] sizes)
        throws CryptoException
    {
        int minSize = 0;
        int maxSize = 0;
        int incSize = 0;

        // Construct a valid key sizes information.
        for (int idx = 0; idx < sizes.length; idx++)
        {
            KeySizeRange range = sizes[idx];
            if (minSize == 0 || getMinimumSize(range) < minSize)
                minSize = getMinimumSize(range);
            if (maxSize == 0 || getMaximumSize(range) > maxSize)
                maxSize = getMaximumSize(range);
            if (incSize == 0)
                incSize = getSizeIncrement(range);
        }
        throw new CryptoException("Invalid key size: must be a multiple of "
            + incSize + " bits between " + minSize + " and "
            + maxSize + ".");
    }

}
