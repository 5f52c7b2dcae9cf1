/*
 * Single static helper that encrypts a byte array through the JCE with the given key, initial
 * vector and effective key size in bits.
 */
package DalmeRa;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts data with RC2 in CBC mode using PKCS#5 padding.
 */
public class Rc2Encryptor {

  public static byte[] encrypt(byte[] data, byte[] key, byte[] initialVector, int effectiveKeyBits) throws Exception {
    SecretKeySpec keySpec = new SecretKeySpec(key, "RC2");
    Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
    // RC2 uses 8-byte blocks, so the vector must be 8 bytes, and padding rounds the output up; for
    // example, 10 input bytes give 16.
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new RC2ParameterSpec(effectiveKeyBits, initialVector));
    return cipher.doFinal(data);
  }
}
