package DalmeRa;

/**
* Base of the stream parsers: feeds text to the parser one character at a time, takes the
* settings ("Name" or "Name=value") and reports errors through handleError.
*/
public abstract class StreamParserBase
{
	private String encoding = "utf-8";

	/** stream: the parser's source as its caller names it (not read here; text is fed or parsed). */
	protected StreamParserBase( Object stream )
	{
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding( String encoding )
	{
		this.encoding = encoding;
	}

	/**
	* Reads or changes a setting: "Name" returns its value, "Name=value" sets it and returns "".
	*/
	public String config( String setting )
		throws SmtpException
	{
		return handleElement( new Element( setting ) );
	}

	/** Handles the Encoding setting; any other name is an error. */
	protected String handleElement( Element element )
		throws SmtpException
	{
		if ( element.is( "Encoding" ) )
		{
			if ( !element.isSet() )
				return getEncoding();

			setEncoding( element.value() );
			return "";
		}

		throw new SmtpException( 10231, "Unknown setting: " + element.name() );
	}

	/** Receives every error before it is thrown. */
	public void handleError( int code, String error )
	{
	}

	/** The parser's step for one character. */
	protected abstract void feedChar( char chr )
		throws SmtpException;

	/** Feeds the whole text; an error is reported through handleError and thrown. */
	public void parse( String text )
		throws SmtpException
	{
		try
		{
			for ( int i = 0; i < text.length(); i++ )
				feedChar( text.charAt( i ) );
		}
		catch ( SmtpException x )
		{
			finish( x );
		}
	}

	/**
	* Ends a parse. With an error, reports it through handleError and throws it as an
	* SmtpException; with none, does nothing.
	*/
	protected void finish( Exception error )
		throws SmtpException
	{
		if ( error == null )
			return;

		int code = CodedException.codeOf( error );

		handleError( code, error.getMessage() );

		throw error instanceof SmtpException ? ( SmtpException )error : new SmtpException( code, error.getMessage() );
	}
}
