package DalmeRa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * A hash function, computed by the JDK's MessageDigest of the given name.
 */
public abstract class HashAlgorithm {
    private final String digestName;

    protected HashAlgorithm(String digestName) {
        this.digestName = digestName;
    }

    /** The hash for a name such as "SHA256", "SHA-1" or "MD5" (case and dashes do not matter). */
    public static HashAlgorithm fromName(String name) throws CryptoException {
        switch (name.replace("-", "").toUpperCase(Locale.ROOT)) {
        case "MD2": return new Md2Hash();
        case "MD5": return new Md5Hash();
        case "SHA": case "SHA1": return new Sha1Hash();
        case "SHA224": return new Sha224Hash();
        case "SHA256": return new Sha256Hash();
        case "SHA384": return new Sha384Hash();
        case "SHA512": return new Sha512Hash();
        case "RIPEMD160": return new Ripemd160Hash();
        case "NONE": return new NoHash();
        default: throw new CryptoException("Unsupported hash algorithm: " + name + ".");
        }
    }

    public byte[] computeHash(byte[] data) throws CryptoException {
        try {
            return MessageDigest.getInstance(digestName).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Hash algorithm " + digestName + " is not available.");
        }
    }
}
