package DalmeRa;

/**
 * The SHA-224 hash.
 */
public class Sha224Hash extends HashAlgorithm {
    public Sha224Hash() {
        super("SHA-224");
    }
}
