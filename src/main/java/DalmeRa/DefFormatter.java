package DalmeRa;

/**
 * def(default): the value, or the default ("" when not given) when the value is empty.
 */
public class DefFormatter extends FormatterBase
{
    public String format(String value, String[] args)
    {
        if (value == null || value.length() == 0)
            return args.length > 0 ? args[0] : "";
        return value;
    }

    public String getInfo()
    {
        return "<rsb:info desc='Returns the value, or the default when the value is empty.'><input name='default' desc='The value to use when the value is empty.' def=''/></rsb:info>";
    }
}
