package DalmeRa;

/**
 * Replaces every occurrence of a pattern in a text.
 */
public class ReplaceHelper
{
    /**
     * @param args the pattern and its replacement; an empty pattern leaves the text unchanged
     */
    public String apply(String text, String[] args)
    {
        if (args[0].length() == 0)
            return text;
        return text.replace(args[0], args[1]);
    }
}
