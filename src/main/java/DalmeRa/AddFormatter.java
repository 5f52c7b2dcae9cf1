/*
 * Adds a number to a formatter value with BigDecimal, so decimal digits stay exact.
 */
package DalmeRa;

import java.math.BigDecimal;

/**
 * add(n): the number in the value plus n (1 when not given).
 */
public class AddFormatter extends FormatterBase
{
    public String format(String value, String[] args) throws DataException
    {
        try
        {
            // Example: value " 2.5 " with no argument gives 2.5 + 1 = 3.5; toPlainString writes
            // 1E+3 as 1000, without an exponent.
            BigDecimal sum = new BigDecimal(value.trim()).add(new BigDecimal(args.length > 0 ? args[0].trim() : "1"));
            return sum.toPlainString();
        }
        catch (NumberFormatException e)
        {
            throw new DataException("add", "add works on numbers: '" + value + "'" + (args.length > 0 ? ", '" + args[0] + "'" : "") + ".");
        }
    }

    public String getInfo()
    {
        return "<rsb:info desc='Adds a number to the value.'><input name='number' desc='The number to add.' def='1'/></rsb:info>";
    }
}
