package DalmeRa;

import java.math.BigInteger;

/**
 * CryptoUtils with the null-safe toUnsignedBytes the RSA signer uses.
 */
public class KeyUtils extends CryptoUtils {
    /** A part the key lacks (null) stays null. */
    public static byte[] toUnsignedBytes(BigInteger value) {
        return value == null ? null : CryptoUtils.toUnsignedBytes(value);
    }
}
