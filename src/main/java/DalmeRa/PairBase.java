package DalmeRa;

/**
 * ObjectBase under the name the pair adapters extend.
 */
public class PairBase extends ObjectBase
{
    public PairBase(Object first, Object second)
    {
        super(first, second);
    }
}
