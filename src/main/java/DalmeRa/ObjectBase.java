package DalmeRa;

/**
 * Holds two objects and gives them back (getFirst, getSecond as in TripleAccessor).
 */
public class ObjectBase
{
    private final Object first;
    private final Object second;

    public ObjectBase(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }

    public Object getFirst()
    {
        return first;
    }

    public Object getSecond()
    {
        return second;
    }
}
