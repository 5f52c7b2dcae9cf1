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
     * Readies the JDK's HTTP stack: keeps cookies between calls (the session cookies of form and
     * claims sign-in). The setup is the same for every request; the one caller sets no properties.
     */
    public static synchronized void initPlatform(Object request, String[] properties)
    {
        if (CookieHandler.getDefault() == null)
            CookieHandler.setDefault(new CookieManager());
    }

    /**
     * The output name of a raw SharePoint column: sps:<column>.
     */
    public static String toOutputName(String column)
    {
        return "sps:" + column;
    }
}
