package DalmeRa;

/**
 * CryptoUtils under the names the RSA signer uses.
 */
public class KeyUtils extends CryptoUtils {
    public static boolean isKeySizeSupported(KeySizeRange[] sizes, int size) {
        return isValidKeySize(sizes, size);
    }

    /** Throws the invalid key size error that lists the sizes allowed. */
    public static void generateKeySizes(KeySizeRange[] sizes) throws CryptoException {
        throwInvalidKeySize(sizes);
    }
}
