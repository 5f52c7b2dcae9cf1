/*
 * Wraps a JDK Signature and readies it from raw DER key bytes. The constructor derives the key
 * algorithm from the signature algorithm's name. setKey first tries the bytes as a PKCS #8 private
 * key, which inits signing, then as an X.509 public key, which inits verifying.
 */
package DalmeRa;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * A signature algorithm of the JDK (such as "SHA256withRSA"). Its key is DER: a PKCS #8 private
 * key readies it to sign, an X.509 public key to verify.
 */
public class Signer
{
    private final Signature signature;

    private final String keyAlgorithm;

    public Signer(Signature signature)
    {
        this.signature = signature;
        String name = signature.getAlgorithm();
        // The key algorithm is the part after "WITH", so "SHA256withRSA" gives "RSA", and a name
        // without "WITH" is used whole. ECDSA maps to "EC", the name KeyFactory uses.
        int with = name.toUpperCase().indexOf("WITH");
        String keyName = with < 0 ? name : name.substring(with + 4);
        this.keyAlgorithm = keyName.equalsIgnoreCase("ECDSA") ? "EC" : keyName;
    }

    public void setKey(byte[] key) throws CryptoException
    {
        KeyFactory factory;
        try
        {
            factory = KeyFactory.getInstance(keyAlgorithm);
        }
        catch (GeneralSecurityException ex)
        {
            throw new CryptoException("No keys for signature algorithm " + signature.getAlgorithm() + ".");
        }
        try
        {
            signature.initSign(factory.generatePrivate(new PKCS8EncodedKeySpec(key)));
            // A private key ends the method here, so verification is never set up for it.
            return;
        }
        catch (GeneralSecurityException notPrivate)
        {
        }
        // Reached only when the bytes did not parse as a PKCS #8 private key; failing this too
        // means the key fits neither form.
        try
        {
            signature.initVerify(factory.generatePublic(new X509EncodedKeySpec(key)));
        }
        catch (GeneralSecurityException ex)
        {
            throw new CryptoException("The key does not fit signature algorithm " + signature.getAlgorithm() + ".");
        }
    }
}
