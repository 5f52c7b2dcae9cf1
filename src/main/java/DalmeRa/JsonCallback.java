package DalmeRa;

/**
 * Receives the events of a JsonStreamParser.
 */
public interface JsonCallback
{
	/** A node was opened ("json" for the document, "" for an array element, else the key). */
	void onStart( String name );

	/** A node was closed, with the name it was opened with. */
	void onEnd( String name );

	/** A parse error, before it is thrown. */
	void onError( int code, String message );

	/** Text collected before markup (whitespace between tokens). */
	void onWhitespace( String text );

	/** A value: a string (with its quotes unless escapes are decoded), a number or a literal. */
	void onValue( String value );
}
