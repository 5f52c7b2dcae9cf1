package DalmeRa;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The string, value and file helpers the provider calls. BooleanUtil, StringUtil, TextUtil,
 * TextUtils, StringChecks and Utils are this class under the names some files call it by.
 */
public class BooleanParser
{
    public static final String LINE_SEPARATOR = System.lineSeparator();

    private static final String[] TRUE_WORDS = {"true", "yes", "on", "1"};
    private static final String[] FALSE_WORDS = {"false", "no", "off", "0"};

    public static boolean isEmpty(Object value)
    {
        return value == null || value.toString().length() == 0;
    }

    public static boolean isNullOrEmpty(String value)
    {
        return isEmpty(value);
    }

    /**
     * Reads true/yes/on/1 and false/no/off/0 in any case; other text raises a QueryException.
     */
    public static boolean parseBoolean(String value) throws QueryException
    {
        String word = value == null ? "" : value.trim().toLowerCase();
        for (String t : TRUE_WORDS)
            if (t.equals(word))
                return true;
        for (String f : FALSE_WORDS)
            if (f.equals(word))
                return false;
        throw new QueryException("parseBoolean", "The value [" + value + "] is not a valid boolean.");
    }

    /**
     * As parseBoolean(value), but an absent or unreadable value gives the default.
     */
    public static boolean parseBoolean(String value, boolean defaultValue)
    {
        try
        {
            return isEmpty(value) ? defaultValue : parseBoolean(value);
        }
        catch (QueryException e)
        {
            return defaultValue;
        }
    }

    public static boolean parse(String value, boolean defaultValue)
    {
        return parseBoolean(value, defaultValue);
    }

    public static boolean parse(String value)
    {
        return parseBoolean(value, false);
    }

    /**
     * Reads a whole number, spaces around it allowed; anything else raises a QueryException.
     */
    public static int parseInt(String value) throws QueryException
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (RuntimeException e)
        {
            throw new QueryException("parseInt", "The value [" + value + "] is not a valid integer.");
        }
    }

    /**
     * An absent value gives the default; a value that is not a number raises a QueryException.
     */
    public static int parseInt(String value, int defaultValue) throws QueryException
    {
        return isEmpty(value) ? defaultValue : parseInt(value);
    }

    public static String intToString(int value)
    {
        return Integer.toString(value);
    }

    /**
     * The value as text; null gives "".
     */
    public static String asString(Object value)
    {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Puts each argument in place of its {index} in the pattern, in one pass: a "{1}" inside an
     * argument stays as it is.
     */
    public static String format(String pattern, Object[] args)
    {
        if (pattern == null || args == null)
            return pattern;
        StringBuilder result = new StringBuilder();
        java.util.regex.Matcher m = Pattern.compile("\\{(\\d+)\\}").matcher(pattern);
        int last = 0;
        while (m.find())
        {
            int i = Integer.parseInt(m.group(1));
            result.append(pattern, last, m.start()).append(i < args.length ? String.valueOf(args[i]) : m.group());
            last = m.end();
        }
        return result.append(pattern.substring(last)).toString();
    }

    /**
     * The message of an error, or its class name when it has none.
     */
    public static String errorMessage(Throwable error)
    {
        String message = error.getMessage();
        return message != null ? message : error.getClass().getName();
    }

    /**
     * The name a function is called by (contains, pathcombine, ABS).
     */
    public static String getName(Function function)
    {
        return function.getName();
    }

    /**
     * Splits at each occurrence of the separator (taken literally); empty parts are kept.
     */
    public static String[] split(String value, String separator)
    {
        return value.split(Pattern.quote(separator), -1);
    }

    /**
     * Splits at any of the delimiter characters and trims each token; with skipEmpty, empty
     * tokens are dropped. A null value gives no tokens.
     */
    public static String[] splitTokens(String value, boolean skipEmpty, String delimiters)
    {
        List<String> tokens = new ArrayList<String>();
        if (value != null)
            for (String token : value.split("[" + Pattern.quote(delimiters) + "]", -1))
                if (!skipEmpty || token.trim().length() > 0)
                    tokens.add(token.trim());
        return tokens.toArray(new String[0]);
    }

    /**
     * Decodes SharePoint's _xHHHH_ escapes in a field name: Created_x0020_By gives Created By.
     */
    public static String internalName(String name)
    {
        StringBuilder out = new StringBuilder();
        java.util.regex.Matcher m = Pattern.compile("_x([0-9A-Fa-f]{4})_").matcher(name);
        int last = 0;
        while (m.find())
        {
            out.append(name, last, m.start()).append((char) Integer.parseInt(m.group(1), 16));
            last = m.end();
        }
        return out.append(name.substring(last)).toString();
    }

    /**
     * The decoded name with every run of characters other than letters, digits and '_' made one
     * '_': "Page Content" gives Page_Content.
     */
    public static String simpleName(String name)
    {
        return internalName(name).replaceAll("[^A-Za-z0-9_]+", "_");
    }

    /**
     * A column name as a result set gives it, without SQL quoting.
     */
    public static String normalizeName(String name)
    {
        return SqlNames.unquote(name);
    }

    /**
     * Replaces every match of the regular expression.
     */
    public static String replaceAll(String value, String regex, String replacement)
    {
        return value.replaceAll(regex, replacement);
    }

    public static String urlEncode(String value)
    {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    // Files and paths

    /**
     * Joins a folder and a name; an empty folder or an absolute name gives the name.
     */
    public static String combinePath(String folder, String name)
    {
        if (isEmpty(folder))
            return name;
        if (isEmpty(name))
            return folder;
        if (isAbsolutePath(name))
            return name;
        return new File(folder, name).getPath();
    }

    public static boolean isAbsolutePath(String path)
    {
        return new File(path).isAbsolute();
    }

    /**
     * True when a file or a folder is at the path.
     */
    public static boolean fileExists(String path)
    {
        return path != null && new File(path).exists();
    }

    public static boolean directoryExists(String path)
    {
        return path != null && new File(path).isDirectory();
    }

    public static boolean deleteFile(String path)
    {
        return new File(path).delete();
    }

    /**
     * The absolute folder of a path: the path itself unless it names a file, then the file's
     * folder. An empty path gives "".
     */
    public static String getFolder(String path)
    {
        if (isEmpty(path))
            return "";
        File file = new File(path).getAbsoluteFile();
        return file.isFile() ? file.getParent() : file.getPath();
    }

    /**
     * Names of the files in a folder that match a glob pattern (*.dll); none when the folder is
     * missing.
     */
    public static String[] listFiles(String folder, String pattern)
    {
        List<String> names = new ArrayList<String>();
        String[] all = new File(folder).list();
        if (all != null)
            for (String name : all)
                if (GlobMatcher.matches(name, pattern))
                    names.add(name);
        return names.toArray(new String[0]);
    }

    public static String readFile(String path) throws IOException
    {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The file name of a script path; a name without an extension gets ".rsd". The names come
     * from the path alone; engine is the caller the script will run in.
     */
    public static String resolveScriptPath(Object engine, String path)
    {
        String name = new File(path).getName();
        return name.indexOf('.') > 0 ? name : name + ".rsd";
    }

    /**
     * The object (table, view or procedure) a script path names: its file name without the
     * extension.
     */
    public static String resolveObjectName(Object engine, String path)
    {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
