package DalmeRa;

/**
 * The parts of an RSA key as unsigned big-endian bytes; the private ones may be null.
 */
public class RsaKeyParams {
    public byte[] modulus;

    public byte[] publicExponent;

    public byte[] privateExponent;

    public byte[] prime1;

    public byte[] prime2;

    public byte[] exponent1;

    public byte[] exponent2;

    public byte[] crtCoefficient;
}
