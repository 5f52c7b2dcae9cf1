package DalmeRa;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of the operations that gather rows from other operations and write rows of their own
 * (ListColumnWriter): the options handed to the inner calls, the gathered columns and the output.
 */
public abstract class ListWriterBase implements Operation
{
	protected Hashtable options = new Hashtable();
	protected Vector columns = new Vector();
	protected Output output;

	/** The output of the operation: fields of the current row, committed one row at a time. */
	public static class Output
	{
		private final Caller caller;

		Output(Caller caller)
		{
			this.caller = caller;
		}

		public void setField(String name, String value) throws DataException
		{
			caller.setOutput(name, value);
		}

		public void commit() throws DataException
		{
			caller.pushOutput();
		}

		public Object getGlobal(String name)
		{
			return caller.getGlobal(name);
		}
	}

	protected void init(Caller source)
	{
		output = new Output(source);
		options = new Hashtable();
		columns = new Vector();
	}

	public abstract void write(Caller source) throws DataException;

	public void execute(Caller caller) throws DataException
	{
		write(caller);
	}
}
