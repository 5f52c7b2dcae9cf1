package DalmeRa;

/**
 * Stand-in for OAuth sign-in: no OAuth sign-in service is rebuilt here. OAuth is on when the
 * AuthScheme property is OAuth; the access token is then taken as given in OAuthAccessToken.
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
