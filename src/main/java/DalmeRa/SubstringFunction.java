/*
 * Implements SUBSTRING with a one-based start and a character count, clamping the start and end to
 * the string and returning null for a null input.
 */
package DalmeRa;

public class SubstringFunction extends BaseFunction implements Function {

  public String getInfo() {
    return "<rsb:info title='SUBSTRING(expression,start,length)' desc='Returns the part of the string with the specified length; starts at the specified index.'>"
      + "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />"
      + "<input name='expression' desc='The character string.' req='true' />"
      + "<input name='start' desc='The positive integer that specifies the start index of characters to return.' req='true'/>"
      + "<input name='length' desc='The positive integer that specifies how many characters will be returned.' req='true'/>"
      + "<output desc='The part of the string.'/>"
      + "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws DataException {
    if( ( args == null ) || ( args.length != 3 ) )
      throw FunctionErrorFactory.create(BooleanParser.getName(this), "You must set three parameters.", new Object[0]);
    if( args[0] == null ) {
      return null;
    }
    String text = args[0];

    // start index is one-based
    int start = -1;
    try {
      start = Integer.parseInt(args[1]) - 1;
    }
    catch( Exception ex ) {
    }
    // A start below one, or an unparsable one that leaves -1, is clamped to the first character.
    if( start < 0 )
      start = 0;
    // A start past the end returns an empty string before the length is even checked.
    if( start >= text.length() )
      return "";

    int len = -1;
    try {
      len = Integer.parseInt(args[2]);
    }
    catch( Exception ex ) {
    }
    // An unparsable length stays -1 and gets the same error as a negative one, while zero yields
    // an empty string.
    if( len < 0)
      throw FunctionErrorFactory.create(BooleanParser.getName(this), "You must specify a positive number for the length.", new Object[0]);

    // The end is capped at the string length; for example, "abcdef" with start 5 and length 10
    // takes indexes 4 to 6, giving "ef".
    return text.substring(start, Math.min(text.length(), start + len));
  }
}
