/*
 * Holds a token and its secret together with the time of construction. It offers a byte-by-byte
 * token comparison, label matching, an escaped Base64 form and age checks, where a token counts as
 * older than another if it was issued earlier.
 */
package DalmeRa;

public class ExpiringToken {

  private byte[] secret;

  private byte[] token;

  private String label;

  /**
   * Milliseconds since the epoch, taken at construction and compared against the lifetime and
   * against other tokens.
   */
  private long issuedAt;

  /**
   * 10 × 3600 × 1000 = 36,000,000 ms, which fits in the int arithmetic before widening to long.
   */
  public static final long TOKEN_LIFETIME_MS = 10 * 3600 * 1000;  // Ten hours.

  public ExpiringToken(byte[] token, byte[] secret) {
    this.token = token;
    this.secret = secret;
    this.issuedAt = System.currentTimeMillis();
  }

  public byte[] getToken() {
    return token;
  }

  public byte[] getSecret() {
    return secret;
  }

  /**
   * A null argument never matches, even when no label has been set.
   */
  public boolean matchesLabel(String label) {
    if( label != null )
      return label.equals(this.label);

    return false;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Lengths must match before the byte loop runs, so a mere prefix of the token is rejected.
   */
  public boolean matchesToken(byte[] aTokenBuf) {
    if( aTokenBuf.length != token.length )
      return false;

    for( int i = 0; i < aTokenBuf.length; ++i ) {
      if( aTokenBuf[i] != token[i] )
        return false;
    }

    return true;
  }

  public String toEncodedString() {
    return encodeToString(token);
  }

  public static String encodeToString(byte[] buf) {
    return NameMatcher.escape(Base64Codec.encode(buf, true));
  }

  /**
   * Token is non-empty and less than ten hours old.
   */
  public boolean isValid() {
    if( token == null || token.length == 0 )
      return false;

    return System.currentTimeMillis() < issuedAt + TOKEN_LIFETIME_MS;
  }

  public boolean isOlderThan(ExpiringToken anotherToken) {
    // A null comparison token counts as newer, so this token is reported as older.
    if( anotherToken == null )
      return true;

    return issuedAt < anotherToken.issuedAt;
  }
}
