package DalmeRa;

/**
 * No hash: the data given is already the hash (36 bytes, MD5 and SHA-1 together) and is signed as
 * it is.
 */
public class NoHash extends HashAlgorithm {
    public NoHash() {
        super(null);
    }

    @Override
    public byte[] computeHash(byte[] data) {
        return data.clone();
    }
}
