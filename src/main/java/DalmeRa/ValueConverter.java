package DalmeRa;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Converts text values of rows and settings to typed values.
 */
public class ValueConverter
{
    public static boolean toBoolean(String value) throws QueryException
    {
        return BooleanParser.parseBoolean(value);
    }

    public static int toInt(String value) throws QueryException
    {
        return BooleanParser.parseInt(value);
    }

    /**
     * Converts text to the given type: Boolean, or Class (a type name such as string, int,
     * datetime, or a Java class name). An empty value gives null. Each type is read in its one
     * standard text form, so format is not needed.
     */
    public static Object convert(String value, Class type, String format) throws QueryException
    {
        if (BooleanParser.isEmpty(value))
            return null;
        if (type == Boolean.TYPE || type == Boolean.class)
            return BooleanParser.parseBoolean(value);
        if (type != Class.class)
            throw new QueryException("convert", "Conversion to " + type.getName() + " is not supported.");
        try
        {
            return typeOf(value.trim());
        }
        catch (ClassNotFoundException e)
        {
            throw new QueryException("convert", "The value [" + value + "] is not a type.");
        }
    }

    private static Class typeOf(String name) throws ClassNotFoundException
    {
        switch (name.toLowerCase())
        {
            case "string": case "varchar": case "text": return String.class;
            case "int": case "integer": return Integer.class;
            case "long": case "bigint": return Long.class;
            case "short": case "smallint": return Short.class;
            case "double": case "float": return Double.class;
            case "decimal": case "numeric": return BigDecimal.class;
            case "bool": case "boolean": case "bit": return Boolean.class;
            case "date": return java.sql.Date.class;
            case "time": return java.sql.Time.class;
            case "datetime": case "timestamp": return java.sql.Timestamp.class;
            case "binary": case "varbinary": return byte[].class;
            default: return Class.forName(name);
        }
    }

    /**
     * Reads "name=value;name2=value2". A value may be in single or double quotes to hold ';'
     * (a doubled quote inside stands for one). Names and values are trimmed; an entry without
     * '=' gets "".
     */
    public static Hashtable parseProperties(String text)
    {
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (text == null)
            return result;
        int i = 0, n = text.length();
        while (i < n)
        {
            int eq = i, semi = i;
            while (eq < n && text.charAt(eq) != '=' && text.charAt(eq) != ';')
                eq++;
            String name = text.substring(i, eq).trim();
            StringBuilder value = new StringBuilder();
            i = eq;
            if (i < n && text.charAt(i) == '=')
            {
                i++;
                while (i < n && Character.isWhitespace(text.charAt(i)))
                    i++;
                if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\''))
                {
                    char q = text.charAt(i++);
                    while (i < n)
                    {
                        char c = text.charAt(i++);
                        if (c != q)
                            value.append(c);
                        else if (i < n && text.charAt(i) == q)
                            value.append(text.charAt(i++));
                        else
                            break;
                    }
                    while (i < n && text.charAt(i) != ';')
                        i++;
                }
                else
                {
                    semi = text.indexOf(';', i);
                    if (semi < 0)
                        semi = n;
                    value.append(text.substring(i, semi).trim());
                    i = semi;
                }
            }
            i++;
            if (name.length() > 0)
                result.put(name, value.toString());
        }
        return result;
    }
}
