package DalmeRa;

/**
 * The SHA-512 hash.
 */
public class Sha512Hash extends HashAlgorithm {
    public Sha512Hash() {
        super("SHA-512");
    }
}
