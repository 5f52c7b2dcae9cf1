package DalmeRa;

/**
 * A SQL function: called by its SQL name with its arguments, e.g. ABS(-2.5).
 */
public abstract class BaseFunction implements Function {

	public abstract String evaluate(String[] args) throws DataException;

	public String evaluate(String value, String[] args) throws DataException {
		if (value == null)
			return evaluate(args);
		String[] all = new String[args.length + 1];
		all[0] = value;
		System.arraycopy(args, 0, all, 1, args.length);
		return evaluate(all);
	}

	public String getName() {
		return Function.super.getName().toUpperCase();
	}
}
