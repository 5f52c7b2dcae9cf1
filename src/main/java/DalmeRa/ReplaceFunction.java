/*
 * Implements REPLACE. It requires exactly three arguments, returns null when any of them is null
 * and otherwise delegates the substitution to a shared ReplaceHelper, passing the pattern and
 * replacement as a two-element array.
 */
package DalmeRa;

public class ReplaceFunction extends BaseFunction implements Function {
  /**
   * A single static helper instance is shared by all ReplaceFunction objects.
   */
  private static final ReplaceHelper replacer = new ReplaceHelper();

  public String getInfo() {
    return "<rsb:info title='REPLACE(string_expression, string_pattern, string_replacement)' desc='Replaces all occurrences of a string with another string.'>"
      + "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />"
      + "<input name='string_expression' desc='The string expression to be searched. Can be a character or binary data type.' req='true' />"
      + "<input name='string_pattern' desc='The substring to be found. Cannot be an empty string.' req='true'/>"
      + "<input name='string_replacement' desc='The replacement string.' req='true'/>"
      + "<output desc='The new string.'/>"
      + "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws DataException {
    if( ( args == null ) || ( args.length != 3 ) )
      throw FunctionErrorFactory.create(BooleanParser.getName(this), "You must set three parameters.", new Object[0]);
    // A null in any argument makes the result null rather than raising an error.
    if( ( args[0] == null ) || ( ( args[1] == null ) || ( args[2] == null ) ) ) {
      return null;
    }

    return replacer.apply(args[0], new String[] { args[1], args[2] });
  }
}
