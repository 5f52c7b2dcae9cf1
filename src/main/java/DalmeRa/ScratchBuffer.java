package DalmeRa;

/**
 * A text buffer reused between uses: take() hands back the text and empties it.
 */
class ScratchBuffer
{
    private final StringBuilder text = new StringBuilder();

    public ScratchBuffer append(String s)
    {
        text.append(s);
        return this;
    }

    public int length()
    {
        return text.length();
    }

    public String take()
    {
        String s = text.toString();
        text.setLength(0);
        return s;
    }
}
