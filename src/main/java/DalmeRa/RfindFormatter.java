package DalmeRa;

/**
 * rfind(text): the zero-based position of the last occurrence of text in the value, or -1.
 */
public class RfindFormatter extends FormatterBase
{
    public String format(String value, String[] args) throws DataException
    {
        if (args.length < 1)
            throw new DataException("rfind", "rfind needs the text to find.");
        return Integer.toString(value.lastIndexOf(args[0]));
    }

    public String getInfo()
    {
        return "<rsb:info desc='Returns the zero-based position of the last occurrence of the text in the value, or -1.'><input name='text' desc='The text to find.' required='true'/></rsb:info>";
    }
}
