package DalmeRa;

/**
 * SQL identifiers.
 */
public class SqlNames
{
    /**
     * The name without its [brackets], "double quotes" or `back quotes`, trimmed. A doubled
     * closing quote inside stands for one.
     */
    public static String unquote(String name)
    {
        if (name == null)
            return null;
        String s = name.trim();
        if (s.length() >= 2)
        {
            char first = s.charAt(0), last = s.charAt(s.length() - 1);
            if (first == '[' && last == ']')
                return s.substring(1, s.length() - 1).replace("]]", "]");
            if ((first == '"' || first == '`') && last == first)
                return s.substring(1, s.length() - 1).replace("" + first + first, "" + first);
        }
        return s;
    }
}
