package DalmeRa;

/**
 * Evaluates the [item.attr | formatter()] expressions of a text in a context.
 */
public class Resolver
{
    public static String resolve(Context context, String text) throws QueryException
    {
        try
        {
            return new TemplateExpression(text, null).evaluate(context);
        }
        catch (QueryException e)
        {
            throw e;
        }
        catch (DataException e)
        {
            throw new QueryException(e.getCode(), e.getMessage());
        }
    }
}
