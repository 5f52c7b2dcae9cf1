package DalmeRa;

/**
 * The events a SerializerReader hands to the serializer that reads an item back.
 */
public interface Serializer
{
	/** Text of a value as read (a string keeps its quotes and escapes). */
	void appendBytes( byte[] buffer );

	/** A property has ended; its value is the text appended since beginElement. */
	void storeProperty( String name );

	void setError( int errorCode, String errorDescription );

	/** Other text between tokens ("Whitespace"). */
	void onEvent( String type );

	/** "StartTag" for the object itself, "Property" for each of its properties. */
	void beginElement( String type );
}
