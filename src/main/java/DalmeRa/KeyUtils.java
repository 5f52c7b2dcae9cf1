package DalmeRa;

import java.math.BigInteger;

/**
 * CryptoUtils under the names the RSA signer uses.
 */
public class KeyUtils extends CryptoUtils {
    public static boolean isKeySizeSupported(KeySizeRange[] sizes, int size) {
        return isValidKeySize(sizes, size);
    }

    /** A part the key lacks (null) stays null. */
    public static byte[] toUnsignedBytes(BigInteger value) {
        return value == null ? null : CryptoUtils.toUnsignedBytes(value);
    }

    /** Throws the invalid key size error that lists the sizes allowed. */
    public static void generateKeySizes(KeySizeRange[] sizes) throws CryptoException {
        throwInvalidKeySize(sizes);
    }
}
