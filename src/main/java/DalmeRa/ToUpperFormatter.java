/*
 * Formatter that returns the attribute value upper-cased by String.toUpperCase in the default
 * locale; arguments are ignored.
 */
package DalmeRa;

public class ToUpperFormatter extends FormatterBase implements Function
{
	public String getInfo() {
		return "<rsb:info title='[rss:attr | toupper()]' desc='Returns the string represented by the attribute value with all characters converted to uppercase.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='An uppercase version of the attribute value.'/></rsb:info>";
	}
	
	@Override
	public  String  format(String input,String[] args) throws QueryException {
		// A null input throws NullPointerException.
		return input.toUpperCase();
	}
}
