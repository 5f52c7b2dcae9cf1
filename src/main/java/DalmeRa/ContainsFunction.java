/*
 * Evaluates a contains test on an attribute value. It returns ifcontains, default "true", when the
 * first argument occurs in the value, and ifnotcontains, default "false", otherwise; getInfo
 * describes these parameters.
 */
package DalmeRa;

public class ContainsFunction extends AttributeFunctionBase implements Function {

  public String getInfo() {
    return "<rsb:info title='[rss:attr | " + BooleanParser.getName(this) + "(value[, ifcontains][, ifnotcontains])]' desc='Returns true(or ifcontains) if the attribute value contains the parameter value, false(or ifnotcontains) otherwise.'>" +
      "<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
      "<input name='value' desc='The string to find from the attribute value.' required='true' />" +
      "<input name='ifcontains'    desc='The value returned if the attribute value contains the parameter value.' default='true'  />" +
      "<input name='ifnotcontains' desc='The value returned if the attribute value does not contains the parameter value.' default='false' />" +
      "<output desc='The string true/false or ifcontains/ifnotcontains as described.'/>" +
      "</rsb:info>";
  }

  @Override
  public String evaluate(String attributeValue, String[] args) throws DataException {
    String ifContains = "true";
    String ifNotContains = "false";

    // At least one argument is required, and arguments beyond the third are ignored.
    if( args.length < 1 )
      throw new DataException(BooleanParser.getName(this), "You must set at least one parameter.");
    if( args.length > 1 )
      ifContains = args[1];

    if( args.length > 2 )
      ifNotContains = args[2];

    // The search is case-sensitive; for example, value "Hello" with argument "ell" returns the
    // second argument or "true". An empty search string always matches, because indexOf returns 0.
    return ( attributeValue.indexOf(args[0]) >= 0 ? ifContains : ifNotContains );
  }
}
