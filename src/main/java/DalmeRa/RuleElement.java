package DalmeRa;

/**
 * A keyword that takes an rsb:else child: the compiler hands it the else node (whose handler is a
 * RuleBlock), and the keyword runs that block when its own condition fails.
 */
public interface RuleElement
{
    void setOtherwise(XmlNode elseNode);
}
