package DalmeRa;

/**
 * substring(start[, length]): the part of the value from a zero-based start; a start past the end
 * gives "".
 */
public class SubstringFormatter extends FormatterBase
{
    public String format(String value, String[] args) throws DataException
    {
        if (args.length < 1)
            throw new DataException("substring", "substring needs the start position.");
        int start, length;
        try
        {
            start = Integer.parseInt(args[0].trim());
            length = args.length > 1 ? Integer.parseInt(args[1].trim()) : -1;
        }
        catch (NumberFormatException e)
        {
            throw new DataException("substring", "The start and length of substring must be numbers.");
        }
        if (start < 0)
            start = 0;
        if (start >= value.length())
            return "";
        int end = length < 0 ? value.length() : Math.min(value.length(), start + length);
        return value.substring(start, end);
    }

    public String getInfo()
    {
        return "<rsb:info desc='Returns part of the value.'><input name='start' desc='The zero-based start.' required='true'/><input name='length' desc='The number of characters; all when not given.'/></rsb:info>";
    }
}
