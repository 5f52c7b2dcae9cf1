package DalmeRa;

import java.util.regex.Pattern;

/**
 * A compiled regular expression; flags are those of java.util.regex.Pattern.
 */
public class RegexPattern
{
    private final Pattern pattern;

    public RegexPattern(String regex, int flags)
    {
        pattern = Pattern.compile(regex, flags);
    }

    /** Matches the whole text. */
    public RegexMatch match(String text)
    {
        return new RegexMatch(pattern.matcher(text));
    }
}
