package DalmeRa;

/**
 * OAuth as far as the connection asks for it: OAuth is on when the AuthScheme property is OAuth,
 * and a call then needs the access token given in OAuthAccessToken; no sign-in service is rebuilt.
 */
public class OAuthManager {
   private SharePointConnection connection;

   public OAuthManager(SharePointConnection connection) {
      this.connection = connection;
   }

   public boolean isEnabled() {
      return "oauth".equalsIgnoreCase(this.connection.getProperty("authscheme"));
   }

   public void authenticate() throws QueryException {
      if (BooleanParser.isEmpty(this.connection.getProperty("oauthaccesstoken"))) {
         throw ErrorFactory.create("ConnectionException", "OAuth needs an access token: set OAuthAccessToken.", new Object[0]);
      }
   }
}
