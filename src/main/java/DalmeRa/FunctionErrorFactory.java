package DalmeRa;

/**
 * The ErrorFactory as the SQL and formatter functions call it.
 */
public class FunctionErrorFactory extends ErrorFactory
{
}
