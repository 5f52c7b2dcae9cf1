package DalmeRa;

import java.nio.charset.StandardCharsets;

/**
* Reads a JSON object with JsonStreamParser and hands its events to a Serializer.
*/
public class SerializerReader extends JsonStreamParser
{
	private boolean validating = true;

	public SerializerReader( Serializer serializer, Object stream )
	{
		super( new Events( serializer ), stream );
	}

	/** When false, errors reach the serializer only and are not thrown. */
	public void setValidating( boolean flag )
	{
		validating = flag;
	}

	/** When false, data after the object is allowed. */
	public void setStrict( boolean flag )
	{
		setAllowTrailing( !flag );
	}

	@Override
	public void parse( String text )
		throws SmtpException
	{
		try
		{
			super.parse( text );
		}
		catch ( SmtpException x )
		{
			if ( validating )
				throw x;
		}
	}

	private static class Events implements JsonCallback
	{
		private final Serializer serializer;

		private int depth = 0;

		Events( Serializer serializer )
		{
			this.serializer = serializer;
		}

		public void onStart( String name )
		{
			serializer.beginElement( depth++ == 0 ? "StartTag" : "Property" );
		}

		public void onEnd( String name )
		{
			depth--;
			serializer.storeProperty( name );
		}

		public void onError( int code, String message )
		{
			serializer.setError( code, message );
		}

		public void onWhitespace( String text )
		{
			serializer.onEvent( "Whitespace" );
		}

		/** Strings come with their quotes; numbers and literals are quoted so they read whole. */
		public void onValue( String value )
		{
			if ( !value.startsWith( "\"" ) )
				value = "\"" + value + "\"";

			serializer.appendBytes( value.getBytes( StandardCharsets.UTF_8 ) );
		}
	}
}
