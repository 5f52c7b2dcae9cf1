package DalmeRa;

import java.util.regex.Pattern;

/**
 * A compiled regular expression. Flags: 1 << 2 ignores case (algorithm names are matched so).
 */
public class RegexPattern
{
    private final Pattern pattern;

    public RegexPattern(String regex, int flags)
    {
        pattern = Pattern.compile(regex, (flags & (1 << 2)) != 0 ? Pattern.CASE_INSENSITIVE : 0);
    }

    /** Matches the whole text. */
    public RegexMatch match(String text)
    {
        return new RegexMatch(pattern.matcher(text));
    }
}
