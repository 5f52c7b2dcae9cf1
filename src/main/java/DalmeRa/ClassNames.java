package DalmeRa;

/**
 * Names of classes.
 */
public class ClassNames
{
    /**
     * The class name without its package or enclosing class.
     */
    public static String getSimpleName(String className)
    {
        return className.substring(Math.max(className.lastIndexOf('.'), className.lastIndexOf('$')) + 1);
    }
}
