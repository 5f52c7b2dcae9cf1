package DalmeRa;

import java.math.BigInteger;

/** A raw key decoder, which may parse both encrypted and non-encrypted DSA keys. */
class DsaKeyDecoder extends DsaKey {

  DsaKeyDecoder(byte[] data, String password) {
    try {
      AsnReader primarySequence = new AsnReader(data);
      AsnReader key = primarySequence;
      byte[] contents = null;

      try {
        // Unencrypted.
        primarySequence.enterSequence();
        contents = primarySequence.readBytes();
      } catch (Exception ex) {
        throw new KeyDecodeException(280, "Error decoding key: password was incorrect.");
      }

      // If the parameters are wrapped in a nested structure, reparse the DSA parameters from it.
      int tag = primarySequence.getTag();
      if ((tag & 0x10) == 0x10) {
        // Encrypted.
        AsnReader nestedSequence = new AsnReader(contents);
        nestedSequence.skip();
        key = new AsnReader(nestedSequence.readBytes());
        contents = key.readBytes();
      }

      tag = key.getTag();
      if ((tag & 0x2) != 0x2) {
        throw new KeyDecodeException(280, "Unknown ASN.1 format for DSA key.");
      }

      p = new BigInteger(1, contents);
      q = new BigInteger(1, key.readBytes());
      g = new BigInteger(1, key.readBytes());
      contents = primarySequence.readBytes();
      tag = primarySequence.getTag();
      if ((tag & 0x3) == 0x3) {
        // Special case. Skip reserved byte, then parse int.
        primarySequence = new AsnReader(ArrayUtil.subarray(contents, 1, contents.length - 1));
        contents = primarySequence.readBytes();
      }

      tag = primarySequence.getTag();
      if ((tag & 0x2) != 0x2) {
        throw new KeyDecodeException(280, "Unknown ASN.1 format for DSA key.");
      }

      this.keyValue = new BigInteger(1, contents);
    } catch (Exception ex) {
      throw new KeyDecodeException(280, "Error decoding key: password was incorrect.");
    }

    applyPassword(password);
  }

}
