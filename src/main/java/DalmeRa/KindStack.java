package DalmeRa;

/**
 * The stack of open container kinds of a stream parser.
 */
public class KindStack
{
	private int[] kinds = new int[ 16 ];

	private int size = 0;

	public void push( int kind )
	{
		if ( size == kinds.length )
			kinds = java.util.Arrays.copyOf( kinds, size * 2 );

		kinds[ size++ ] = kind;
	}

	/** Removes and returns the innermost kind; 0 when nothing is open. */
	public int popKind()
	{
		return size == 0 ? 0 : kinds[ --size ];
	}

	/** Returns the innermost kind without removing it; 0 when nothing is open. */
	public int currentKind()
	{
		return size == 0 ? 0 : kinds[ size - 1 ];
	}

	public int size()
	{
		return size;
	}

	public void clear()
	{
		size = 0;
	}
}
