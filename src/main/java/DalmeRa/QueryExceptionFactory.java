package DalmeRa;

/**
 * The ErrorFactory under the name some query code calls it by.
 */
public class QueryExceptionFactory extends ErrorFactory
{
}
