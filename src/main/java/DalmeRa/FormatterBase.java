/*
 * Lets a formatter implement only format: evaluate hands the attribute value and arguments on
 * unchanged, and any DataException that format raises passes through.
 */
package DalmeRa;

/**
 * A formatter written as format(value, args).
 */
public abstract class FormatterBase extends AttributeFunctionBase {

	public abstract String format(String value, String[] args) throws DataException;

	public String evaluate(String value, String[] args) throws DataException {
		return format(value, args);
	}
}
