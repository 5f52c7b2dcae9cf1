/*
 * Holds a connection's URL, credentials, token and description on top of SettingsBase. The
 * password and the passwordEmpty flag are kept in step: setting a password recomputes the flag,
 * and setting the flag to true blanks the password.
 */
package DalmeRa;

public class ConnectionSettings extends SettingsBase {

  private String url;
  private String username;
  private String password;
  private String token;
  private boolean passwordEmpty;
  private String description;

  public ConnectionSettings() {

  }

  /**
   * Goes through the setters so that passwordEmpty is derived from the given password.
   */
  public ConnectionSettings(String username, String password) {
    setUsername(username);
    setPassword(password);
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
    this.passwordEmpty = StringChecks.isEmpty(this.password);
  }

  public String getToken() {
    return token;
  }

  /**
   * Package-private, so only code in DalmeRa can set the token.
   */
  void setToken(String token) {
    this.token = token;
  }

  public boolean isPasswordEmpty() {
    return passwordEmpty;
  }

  public void setPasswordEmpty(boolean passwordEmpty) {
    this.passwordEmpty = passwordEmpty;
    // Setting the flag to false leaves the current password as it is.
    if (passwordEmpty) {
      this.password = "";
    }
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
