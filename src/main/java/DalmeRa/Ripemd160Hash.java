/*
 * Computes a RIPEMD-160 digest of a whole byte array with BouncyCastle's RIPEMD160Digest.
 */
package DalmeRa;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;

/**
 * The RIPEMD-160 hash (from BouncyCastle; the JDK has none).
 */
public class Ripemd160Hash extends HashAlgorithm {
    public Ripemd160Hash() {
        super("RIPEMD160");
    }

    @Override
    public byte[] computeHash(byte[] data) {
        // A new digest per call shares no state between calls; its output is 20 bytes.
        RIPEMD160Digest digest = new RIPEMD160Digest();
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }
}
