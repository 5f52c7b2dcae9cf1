package DalmeRa;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node of the tree JsonStreamParser builds. Its value is its name: "json" for the document, the
 * key for an object member, "" for an array element. path holds the text of the scalar parsed
 * for it (as the parser hands it on); start and end are its positions in the kept text.
 */
public class DomNode
{
	private final DomNode parent;

	private String value;

	private final Vector children = new Vector();

	public int start;

	public int end;

	public StringBuffer path = new StringBuffer();

	public DomNode( DomNode parent, String value, int start )
	{
		this.parent = parent;
		this.value = value;
		this.start = start;
		this.end = start;
	}

	/** An object member; its key is set once it has been read. */
	public DomNode( DomNode parent, int start )
	{
		this( parent, "", start );
	}

	public DomNode parent()
	{
		return parent;
	}

	public String value()
	{
		return value;
	}

	public void setValue( String value )
	{
		this.value = value;
	}

	public String name()
	{
		return value;
	}

	public Vector children()
	{
		return new Vector( children );
	}

	public void addChild( DomNode child )
	{
		children.add( child );
	}

	/**
	* Follows the path steps in tokens. With reset, the first step names this node itself (the
	* root). A step is a name, "*" for any name, and may end in [n] for the n-th match (from 1);
	* array elements have the empty name, so "[2]" is the second element.
	*/
	public DomNode find( StringTokenizer tokens, boolean reset )
	{
		DomNode node = this;

		if ( reset && !matches( tokens.nextToken(), this ) )
			return null;

		while ( node != null && tokens.hasMoreTokens() )
		{
			String step = tokens.nextToken();
			int index = 1;
			int open = step.indexOf( '[' );

			if ( open >= 0 && step.endsWith( "]" ) )
			{
				try
				{
					index = Integer.parseInt( step.substring( open + 1, step.length() - 1 ) );
					step = step.substring( 0, open );
				}
				catch ( NumberFormatException x ) { }
			}

			DomNode found = null;

			for ( int i = 0; i < node.children.size() && found == null; i++ )
			{
				DomNode child = ( DomNode )node.children.elementAt( i );

				if ( matches( step, child ) && --index == 0 )
					found = child;
			}

			node = found;
		}

		return node;
	}

	private static boolean matches( String step, DomNode node )
	{
		return step.equals( "*" ) || step.equals( node.value );
	}
}
