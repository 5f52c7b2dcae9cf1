package DalmeRa;

/**
 * substring(start): the part of the value from a zero-based start; a start past the end gives "".
 */
public class SubstringFormatter extends FormatterBase
{
    public String format(String value, String[] args) throws DataException
    {
        if (args.length < 1)
            throw new DataException("substring", "substring needs the start position.");
        int start;
        try
        {
            start = Integer.parseInt(args[0].trim());
        }
        catch (NumberFormatException e)
        {
            throw new DataException("substring", "The start of substring must be a number.");
        }
        if (start < 0)
            start = 0;
        return start >= value.length() ? "" : value.substring(start);
    }

    public String getInfo()
    {
        return "<rsb:info desc='Returns the value from a zero-based start.'><input name='start' desc='The zero-based start.' required='true'/></rsb:info>";
    }
}
