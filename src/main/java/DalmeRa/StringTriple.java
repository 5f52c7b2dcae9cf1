/*
 * Holds three mutable strings, with empty strings filling any that are not given, and offers
 * field-by-field copying and comparison in which null stands for an all-empty triple.
 */
package DalmeRa;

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
		// Empty rather than null defaults let sameValues call equals on every field of a default
		// triple.
		this("","","");
	}

	public StringTriple(String first, String second)
	{
		this(first,second,"");
	}

	/**
	 * Null arguments are stored as given; sameValues then throws NullPointerException if the first
	 * operand's field is null.
	 */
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
		// Shallow copy: the clone refers to the same String objects.
		return super.clone();
	}

	public static StringTriple copyOf(Object source)
	{
		if (source == null) return null;

		// A null source gives null, but any other non-StringTriple source gives an all-empty
		// triple rather than an error.
		StringTriple out = new StringTriple();

		StringTriple sourceTriple = null;

		if (source instanceof StringTriple)
		{
			sourceTriple = (StringTriple)source;
		}

		if (sourceTriple != null)
		{
			out.first = sourceTriple.first;
			out.second = sourceTriple.second;
			out.third = sourceTriple.third;
		}

		return out;
	}

	public static boolean sameValues(Object x, Object y)
	{
		StringTriple xTriple;
		StringTriple yTriple;

		// Null operands compare as ("", "", ""), so sameValues(null, new StringTriple("", "")) is
		// true; a non-null object of another type throws ClassCastException.
		if (x == null)
			xTriple = new StringTriple();
		else
			xTriple = (StringTriple)x;

		if (y == null)
			yTriple = new StringTriple();
		else
			yTriple = (StringTriple)y;

		String a = xTriple.first;
		String b = yTriple.first;
		// Fields are compared case-sensitively in order, and the method returns false at the first
		// mismatch.
		if (!a.equals(b)) return false;

		a = xTriple.second;
		b = yTriple.second;
		if (!a.equals(b)) return false;

		a = xTriple.third;
		b = yTriple.third;
		if (!a.equals(b)) return false;

		return true;
	}
}
