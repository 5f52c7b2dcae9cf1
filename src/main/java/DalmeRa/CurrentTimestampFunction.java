package DalmeRa;

import java.sql.Timestamp;

/**
 * The value of SYSDATETIME and its like: the current time stamp as a datetime string
 * (yyyy-mm-dd hh:mm:ss.fff, as java.sql.Timestamp writes it).
 */
public abstract class CurrentTimestampFunction extends SqlFunction {

	@Override
	public String evaluate(String[] args) throws DataException {
		if (args != null && args.length != 0)
			throw FunctionErrorFactory.create(getName(), "No parameters are allowed.");
		return new Timestamp(System.currentTimeMillis()).toString();
	}
}
