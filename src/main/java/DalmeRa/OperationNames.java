package DalmeRa;

/**
 * Names of registered operations.
 */
public class OperationNames extends ClassNames
{
    /**
     * The class's simple name qualified by its kind, as in operation:SharePointListFeed or
     * attribute:ContainsFunction.
     */
    public static String getQualifiedName(String className, int kind)
    {
        String prefix;
        switch (kind)
        {
            case OperationDescriptor.ATTRIBUTE: prefix = "attribute"; break;
            case OperationDescriptor.ITEM: prefix = "item"; break;
            case OperationDescriptor.FEED: prefix = "feed"; break;
            default: prefix = "operation";
        }
        return prefix + ":" + getSimpleName(className);
    }
}
