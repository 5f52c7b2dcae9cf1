package DalmeRa;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * BooleanParser's helpers under the name the SharePoint operations call them by, and the
 * operations' own small helpers.
 */
public class Utils extends BooleanParser
{
    /**
     * Whether requests go through the JDK's own HTTP client set up by initPlatform: the
     * UsePlatformHTTPClient provider setting.
     */
    public static boolean usePlatformClient()
    {
        return AppConfig.settings.getBoolean("UsePlatformHTTPClient");
    }

    /**
     * Readies the JDK's HTTP stack for the request: keeps cookies between calls (the session
     * cookies of form and claims sign-in) and sets the given name=value system properties. The
     * setup is the same for every request.
     */
    public static synchronized void initPlatform(Object request, String[] properties)
    {
        if (CookieHandler.getDefault() == null)
            CookieHandler.setDefault(new CookieManager());
        if (properties != null)
            for (String p : properties)
            {
                int eq = p.indexOf('=');
                if (eq > 0)
                    System.setProperty(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
            }
    }

    /**
     * The output name of a raw SharePoint column: sps:<column>.
     */
    public static String toOutputName(String column)
    {
        return "sps:" + column;
    }
}
