/*
 * Maps algorithm names to cipher descriptions, JDK random sources, hexadecimal key parameters and
 * JDK signature engines, and turns each failed lookup into a CryptoException that names the
 * rejected input. The single instance holds no state, so its methods can be called in any order.
 */
package DalmeRa;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.HexFormat;

/**
 * Creates ciphers, signers, random sources and key parameters by name.
 */
public class CryptoFactory
{
    /**
     * Created when the class initializes, so getInstance never returns null.
     */
    private static final CryptoFactory instance = new CryptoFactory();

    public static CryptoFactory getInstance()
    {
        return instance;
    }

    /** A cipher for a base name as CryptoUtils matches it ("des", "3des", "aes", "rc2" ...). */
    public SymmetricCipher createCipher(String name) throws CryptoException
    {
        // The name is lower-cased first, so "AES" and "aes" match, and names that share a case
        // share one description, as "3des" and "tripledes" do.
        switch (name.toLowerCase())
        {
        case "des":
            return cipher(64, 64, 64, 64);
        case "3des":
        case "tripledes":
            return cipher(64, 128, 192, 64);
        case "aes":
        case "twofish":
            // For example, "aes" yields block size 128 and one key-size range from 128 to 256 in
            // steps of 64.
            return cipher(128, 128, 256, 64);
        case "rc2":
            return cipher(64, 40, 1024, 8);
        case "cast5":
        case "cast128":
            return cipher(64, 40, 128, 8);
        case "blowfish":
            return cipher(64, 32, 448, 8);
        case "rc4":
        case "arcfour":
            return cipher(0, 40, 1024, 8);
        case "idea":
        case "tea":
        case "xtea":
        case "xxtea":
            return cipher(64, 128, 128, 128);
        default:
            throw new CryptoException("Symmetric algorithm \"" + name + "\" is not supported.");
        }
    }

    private static SymmetricCipher cipher(int blockSize, int minKey, int maxKey, int step)
    {
        return new SymmetricCipher(blockSize, new KeySizeRange[] { new KeySizeRange(minKey, maxKey, step) });
    }

    /** "RNG" is the default secure source; other names are those of the JDK's SecureRandom. */
    public RandomSource createRandomSource(String algorithm) throws CryptoException
    {
        try
        {
            // Only "RNG", in any case, uses the default constructor; any other name goes to
            // SecureRandom.getInstance, whose NoSuchAlgorithmException becomes a CryptoException.
            return new RandomSource("RNG".equalsIgnoreCase(algorithm) ? new SecureRandom() : SecureRandom.getInstance(algorithm));
        }
        catch (GeneralSecurityException ex)
        {
            throw new CryptoException("Random source \"" + algorithm + "\" is not supported.");
        }
    }

    /** Key material or an IV written as hexadecimal digits. */
    public KeyParameters createParameters(String paramsSpec) throws CryptoException
    {
        byte[] bytes;
        try
        {
            // Surrounding whitespace is trimmed, so " 0a1B " gives the two bytes 0x0a and 0x1b;
            // odd-length or non-hex input throws and falls through to the empty-array check below.
            bytes = HexFormat.of().parseHex(paramsSpec.trim());
        }
        catch (IllegalArgumentException ex)
        {
            bytes = new byte[0];
        }
        // A blank spec also parses to zero bytes, so bad and blank input end in the same error.
        if (bytes.length == 0)
            throw new CryptoException("Invalid key parameters: \"" + paramsSpec + "\".");
        return new KeyParameters(bytes);
    }

    public Signer createSigner(String algorithmName) throws CryptoException
    {
        try
        {
            return new Signer(Signature.getInstance(algorithmName));
        }
        catch (GeneralSecurityException ex)
        {
            throw new CryptoException("Signature algorithm \"" + algorithmName + "\" is not supported.");
        }
    }
}
