package DalmeRa;

/**
 * One compiled keyword of a script; XmlNode.handler holds it.
 */
public interface RuleStep
{
    void process(Context context) throws DataException;
}
