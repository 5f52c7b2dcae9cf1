package DalmeRa;

/**
 * An implementation of the ISNULL function.
 */
public class IsNullFunction extends BaseFunction implements Function
{

    /**
     * Get the ISNULL XML definition.
     * @return XML definition
     */
    public String getInfo() 
    {
        return "<rsb:info title='ISNULL ( check_expression , replacement_value )' desc='Replaces null with the specified replacement value.'><ns prefix=SqlString         name=http://www.examplesoft.example/formatters/string /><input name='check_expression' desc='The expression to be checked for null.' required='true' /><input name='replacement_value' desc='The expression to be returned if check_expression is null.' required='true' /><output desc='Returns the value of check_expression if it is not null; otherwise, replacement_value is returned.'/></rsb:info>";
    }

    /**
     * Evaluate two inputs, return the first unless it is null or empty.
     */
    @Override
    public String evaluate(String [] inputs) throws QueryException
    {
        // Any other argument count fails, including one.
        if (inputs.length != 2)
        {
            throw ErrorFactory.create("isnull", "Two parameters are required.", new Object[0]);
        }
        
        String value = inputs[0];
        // Empty strings count as null, so ISNULL('', 'x') returns "x"; the replacement is returned
        // as given, even when null.
        if ((value == null) || (value.length() <= 0)) 
        {
            return inputs[1];
        }
        else
        {
            return value;
        }
    }
    
}
