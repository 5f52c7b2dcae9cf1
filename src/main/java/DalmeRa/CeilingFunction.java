/*
 * Implements the SQL CEILING function: evaluate parses its first argument as a double and returns
 * the result of SqlMath.ceiling as a string, while getDescriptionXml gives the help metadata.
 */
package DalmeRa;

/**
 * Implements the SQL CEILING function.
 */
public class CeilingFunction extends SqlFunction implements Function {
  public String getDescriptionXml() {
    return "<rsb:info title='CEILING ( numeric_expression )' desc='Returns the smallest integer greater than or equal to the specified numeric expression.'>" +
            "<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />" +
            "<input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' />" +
            "<output desc='The smallest integer greater than or equal to the specified numeric expression.' xs:type='int'/>" +
            "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws DataException {
    // Only the first argument is read; any extra arguments are ignored.
    if (args.length < 1) {
      throw QueryExceptionFactory.create("CEILING", "At least one parameter is required.", new Object[0]);
    }

    // One-element array serves as an out parameter that tryParseDouble fills when parsing
    // succeeds.
    double[] value = new double[1];
    if (!SqlMath.tryParseDouble(args[0], value)) {
      SqlMath.invalidArgument("CEILING", args[0]);
    }

    // Concatenating with an empty string converts the result to its default Java string form.
    return "" + SqlMath.ceiling(value[0]);
  }
}
