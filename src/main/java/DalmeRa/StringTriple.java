package DalmeRa;

/**
 * Holds three string values. The no-argument and two-argument constructors fill any missing value
 * with an empty string, never null.
 */
public class StringTriple implements Cloneable
{
	// **************************************************************************
	// ** Properties
	// **************************************************************************

	private String first;

	private String second;

	private String third;

	// **************************************************************************
	// ** Constructors
	// **************************************************************************

	public StringTriple()
	{
		// Empty strings rather than null matter because sameValues calls equals on each field, and
		// it compares a null argument as a triple built here.
		this("","","");
	}

	public StringTriple(String first, String second)
	{
		this(first,second,"");
	}

	public StringTriple(String first, String second, String third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}

	// **************************************************************************
	// ** Property get methods
	// **************************************************************************

	public String getFirst() { return first; }
	public String getSecond() { return second; }
	public String getThird() { return third; }

	// **************************************************************************
	// ** Property set methods
	// **************************************************************************

	public void setFirst(String value) throws CodedException { this.first = value; }
	public void setSecond(String value) throws CodedException { this.second = value; }
	public void setThird(String value) throws CodedException { this.third = value; }

	// **************************************************************************
	// ** Miscellaneous public methods
	// **************************************************************************

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Returns null for a null source. A source of any other type yields a new all-empty triple
	 * instead of an exception. The field references are copied, not the strings.
	 */
	public static StringTriple copyOf(Object source)
	{
		if (source == null) return null;

		StringTriple out = new StringTriple();

		StringTriple sourceXPS = null;

		if (source instanceof StringTriple)
		{
			sourceXPS = (StringTriple)source;
		}

		if (sourceXPS != null)
		{
			out.first = sourceXPS.first;
			out.second = sourceXPS.second;
			out.third = sourceXPS.third;
		}

		return out;
	}

	/**
	 * A null argument counts as three empty strings, so sameValues(null, new StringTriple()) is
	 * true. A non-null argument must be a StringTriple, or the cast throws ClassCastException.
	 * Fields are compared first, second, third, and the first mismatch returns false.
	 */
	public static boolean sameValues(Object x, Object y)
	{
		StringTriple xXPS;
		StringTriple yXPS;

		if (x == null)
			xXPS = new StringTriple();
		else
			xXPS = (StringTriple)x;

		if (y == null)
			yXPS = new StringTriple();
		else
			yXPS = (StringTriple)y;

		String a = xXPS.first;
		String b = yXPS.first;
		if (!a.equals(b)) return false;

		a = xXPS.second;
		b = yXPS.second;
		if (!a.equals(b)) return false;

		a = xXPS.third;
		b = yXPS.third;
		if (!a.equals(b)) return false;

		return true;
	}
}
