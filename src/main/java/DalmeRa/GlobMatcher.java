/*
 * Matches text against a glob in one pass. When a character mismatches, it backtracks to the last
 * '*', lets that star take one more character, and resumes matching after it.
 */
package DalmeRa;

/**
 * Glob patterns: '*' stands for any run of characters, '?' for one character.
 */
public class GlobMatcher
{
    public static boolean matches(String value, String pattern)
    {
        // Null on either side never matches.
        if (value == null || pattern == null)
            return false;
        // starP is the last '*' seen and starV is where its run began. For example, "abc" against
        // "a*c": the star first takes nothing, then 'b' mismatches 'c', so the star takes 'b' and
        // 'c' matches.
        int v = 0, p = 0, starP = -1, starV = 0;
        while (v < value.length())
        {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == value.charAt(v)))
            {
                v++;
                p++;
            }
            else if (p < pattern.length() && pattern.charAt(p) == '*')
            {
                starP = p++;
                starV = v;
            }
            else if (starP >= 0)
            {
                p = starP + 1;
                v = ++starV;
            }
            else
                return false;
        }
        // Trailing stars match empty text, so "ab" matches "ab**".
        while (p < pattern.length() && pattern.charAt(p) == '*')
            p++;
        return p == pattern.length();
    }
}
