package DalmeRa;

/**
 * What every SQL function and script formatter offers, so that the script engine and the SQL
 * engine call any of them alike: the name callers use, its rsb:info description, and a call.
 */
public interface Function {

	/**
	 * The class name without its Function or Formatter ending, lower case (contains, toupper);
	 * SQL functions give it upper case (ABS, SYSDATETIME).
	 */
	default String getName() {
		return getClass().getSimpleName().replaceFirst("(Function|Formatter)$", "").toLowerCase();
	}

	String getInfo();

	/**
	 * Runs the function. A formatter works on the value (the attribute value); a SQL function
	 * takes a value, when one is given, as its first argument.
	 */
	String evaluate(String value, String[] args) throws DataException;
}
