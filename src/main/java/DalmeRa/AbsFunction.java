/*
 * Implements the SQL ABS function. It checks that exactly one argument is given, parses it as a
 * double through SqlMath and returns the absolute value as a string, while getInfo supplies the
 * descriptive metadata block.
 */
package DalmeRa;

public class AbsFunction extends BaseFunction implements Function {

  public String getInfo() {
    return "<rsb:info title='ABS ( numeric_expression )' desc='Returns the absolute (positive) value of the specified numeric expression.'>"
      + "<ns prefix=SqlMath        name=http://www.formatters.example/formatters/string />"
      + "<input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' />"
      + "<output desc='The absolute (positive) value of the specified numeric expression.' xs:type='double'/>"
      + "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws DataException {
    if( args.length != 1 )
      throw FunctionErrorFactory.create("ABS", "You must set one parameter.", new Object[0]);

    // This one-element array is an out parameter that tryParseDouble fills when parsing succeeds.
    double[] result = new double[1];
    if( !SqlMath.tryParseDouble(args[0], result) )
      SqlMath.invalidArgument("ABS", args[0]);

    // Concatenation renders the double, so an argument of -3 comes back as "3.0".
    return "" + Math.abs(result[0]);
  }
}
