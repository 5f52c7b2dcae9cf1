package DalmeRa;

/**
 * The MD2 hash.
 */
public class Md2Hash extends HashAlgorithm {
    public Md2Hash() {
        super("MD2");
    }
}
