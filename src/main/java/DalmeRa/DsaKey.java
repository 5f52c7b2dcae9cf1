package DalmeRa;

import java.math.BigInteger;

/** A DSA key: the domain parameters p, q and g, and the key value (x of a private key, y of a public one). */
class DsaKey {
  BigInteger p;
  BigInteger q;
  BigInteger g;
  BigInteger keyValue;
  // The password the key is protected with; null for none.
  String password;

  void applyPassword(String password) {
    this.password = (password == null || password.isEmpty()) ? null : password;
  }
}
