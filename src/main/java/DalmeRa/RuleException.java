package DalmeRa;

/**
 * A script keyword was written wrongly; the message tells the line of the keyword's node.
 */
public class RuleException extends QueryException
{
    public RuleException(String code, String message, XmlNode node)
    {
        super(code, node == null ? message : message + " (line " + node.location + ")");
    }
}
