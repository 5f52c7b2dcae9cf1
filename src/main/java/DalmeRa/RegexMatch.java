package DalmeRa;

import java.util.regex.Matcher;

/**
 * The result of matching a RegexPattern against a whole text.
 */
public class RegexMatch
{
    private final Matcher matcher;

    private final boolean success;

    RegexMatch(Matcher matcher)
    {
        this.matcher = matcher;
        this.success = matcher.matches();
    }

    public boolean success()
    {
        return success;
    }

    /** The text of a group, null when the match failed or the group took no part. */
    public String group(int index)
    {
        return success ? matcher.group(index) : null;
    }
}
