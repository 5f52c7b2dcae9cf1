package DalmeRa;

import java.util.StringTokenizer;
import java.util.Vector;

/**
* Parses a JSON stream.
*/
public class JsonStreamParser extends StreamParserBase
{
	/**
	 * Count of characters fed so far; DOM nodes record it as their start and end positions in the
	 * kept text.
	 */
	private int position = 0;
	
	private int state = 0;
	
	private KindStack stack = new KindStack();
	
	/**
	 * Open key names, kept only when no DOM is built, so emitEnd reports the same name that
	 * emitStart did.
	 */
	private Vector keys = new Vector();
	
	/** Current DOM node while parsing. */
	protected DomNode current = null;
	
	/** Selected DOM node. */
	protected DomNode selected = null;
	
	private StringBuffer textBuffer = new StringBuffer();
	
	private StringBuffer tokenBuffer = null;

	private boolean buildDom = false;
	
	private boolean useNodeName = true;
	
	private String extraWhitespace = "";
	
	private String lastName = "";
	
	private char lastChar = 0;
	
	private boolean inParens = false;
	
	private final static int STATE_START = 0;
	
	private final static int STATE_OPENING = 1;
	
	private final static int STATE_MARKUP = 4;
	
	private final static int STATE_QNAME = 6;
	
	private final static int STATE_VALUE = 5;
	
	private final static int STATE_STRING = 7;
	
	private final static int STATE_NUMBER = 8;
	
	private final static int STATE_LITERAL = 9;
	
	private final static int STATE_KEY_END = 10;
	
	private final static int STATE_CLOSING = 11;
	
	private final static int STATE_END = 13;
	
	private final static int TOKEN_AFTERMARKUP = 0;
	
	private final static int TOKEN_BEFOREMARKUP = 1;
	
	private final static int TOKEN_KEY = 2;
	
	private final static int KIND_OBJECT = 2;
	
	private final static int KIND_ARRAY = 3;
	
	private int escapeRemaining = 0;
	
	private boolean decodeEscapes = false;
	
	private boolean allowTrailing = false;
	
	private JsonCallback callback = null;
	
	/**
	* Parse JSON structure from a stream. The callbackNotifier passed
	* into the contructor should implement JsonCallback to receive onStart, 
	* onEnd, onError, onWhitespace, and onValue events.
	*/
	public JsonStreamParser( Object callbackNotifier, Object stream )
	{
		super( stream );
		
		if ( callbackNotifier instanceof JsonCallback )
			callback = ( JsonCallback )callbackNotifier;
		
		reset();
	}
	
	/**
	* Reset the parser for a fresh start.
	*/
	private void reset()
	{
		lastChar = 0;
		escapeRemaining = 0;
		position = 0;
		state = 0;
		inParens = false;
		
		stack.clear();
		keys.clear();
		
		// A reset empties the kept text; text keeping stays as setKeepText left it (on by default).
		textBuffer = textBuffer == null ? null : new StringBuffer();
		tokenBuffer = new StringBuffer();
		
		current = null;
		selected = null;
		
		setEncoding("utf-8");
	}
	
	/**
	* Restart/reset parsing.
	*/
	public void restart()
		throws SmtpException
	{
		reset();
		lastName = "";
		
		// Unlike reset, this also clears lastName and then calls finish with no exception.
		finish( null );
	}
	
	/**
	* Handles the CacheContent setting; other settings go to the
	* base parser.
	*/
	@Override
	protected String handleElement( Element element )
		throws SmtpException
	{
		if ( element.is( "CacheContent" ) )
		{
			if ( !element.isSet() )
				return "" + isKeepText();
			
			setKeepText( element.enabled() );
			return "";
		}

		return super.handleElement( element );
	}
	
	/**
	* Returns true if the parser is configured to build a DOM tree.
	*/
	public boolean isBuildDom()
	{
		return buildDom;
	}
	
	/**
	* Set to true to have parser build a DOM tree in memory,
	* required for element and path access.
	*/
	public void setBuildDom( boolean flag )
	{
		buildDom = flag;
	}
	
	/**
	* Set to true to have parser cache all actual content
	* as it is parsed. This impacts performance and throughput.
	*/
	public void setKeepText( boolean flag )
	{
		// Turning this on discards any text kept so far; turning it off drops the buffer entirely.
		textBuffer = flag ? new StringBuffer( 65536 ) : null;
	}
	
	/**
	* Returns true if escape sequences are decoded
	* (ie. Hex values as unicode).
	*/
	public boolean isDecodeEscapes()
	{
		return decodeEscapes;
	}
	
	/**
	* Set to true if emitValue should receive decoded strings.
	*/
	public void setDecodeEscapes( boolean flag )
	{
		decodeEscapes = flag;
	}

	/**
	* Returns true if the parser will allow for trailing
	* data after the final closing markup.
	*/
	public boolean isAllowTrailing()
	{
		return allowTrailing;
	}

	/**
	* Set to true to have the parser allow trailing data after
	* the final closing markup.
	*/
	public void setAllowTrailing( boolean flag )
	{
		allowTrailing = flag;
	}

	/**
	* Returns true if the parser caches the text as it is parsed.
	*/
	public boolean isKeepText()
	{
		return textBuffer != null;
	}
	
	/** 
	* Returns a vector of all nodes and children in the current DOM
	* selection.
	*/
	public Vector getChildren()
	{
		if ( selected == null )
			return new Vector();
		
		return selected.children();
	}
	
	/**
	* Returns the value of the current DOM selection.
	*/
	public String getValue()
	{
		if ( selected == null )
			return "";
		
		return selected.value();
	}
	
	/**
	* This will return the value of the parent node of the current selection.
	*/
	public String getParentValue()
	{
		if ( selected == null || selected.parent() == null )
			return "";
		
		return selected.parent().value();
	}
	
	/**
	* Returns true if the given path can be found in the tree.
	*/
	public boolean hasPath( String path )
	{
		// Blank and "." paths count as not found rather than as the current selection.
		if ( path == null || path.equals( "" ) || path.equals( "." ) )
			return false;
		
		if ( current == null )
			return false;
		
		return findNode( path ) != null;
	}
	
	/**
	* Returns the name of the last node selected from a selectPath call.
	*/
	public String getLastName()
	{
		return lastName;
	}
	
	/**
	* Selects the given path, throwing an exception if it cannot be
	* found. Blank paths are ignored.
	*/
	public void requirePath( String path )
		throws SmtpException
	{
		if ( path == null || path.equals( "" ) || path.equals( "." ) )
			return;
		
		if ( !selectPath( path ) )
			throw new SmtpException( 10233, "Invalid XPath." );
	}
	
	/**
	* This function will apply an XPath-like expression to the DOM
	* representation of the JSON content. Ie, /DocumentElement/Data/Record.
	* Each restriction represents a separate path element. Returns true
	* if the path was found and selected. Throws an exception if no DOM
	* tree is available.
	*/
	public boolean selectPath( String path )
	{
		if ( path == null || path.equals( "" ) || path.equals( "." ) )
			return false;
		
		// current stays null until the first container is opened, so this throws before any JSON
		// has been fed.
		if ( current == null )
			throw new SmtpException( 10234, "DOM tree unavailable (set BuildDOM to true and reparse)." );
		
		DomNode found = findNode( path );
		
		if ( found != null )
		{
			selected = found;

			if ( useNodeName )
				lastName = found.name();
			else
				lastName = path;
		}
		
		return found != null;
	}
	
	/**
	* Returns the node at the given path (ie. xPath) in the current
	* DOM representation, or null if it is not found. Paths starting
	* with '/' are resolved from the root, others from the selection.
	*/
	public DomNode findNode( String path )
	{
		StringTokenizer tokens = new StringTokenizer( path, "/" );
		// Paths starting with '/', or any path when nothing is selected, are resolved from
		// current; others from the selection.
		boolean reset = path.startsWith( "/" ) || selected == null;
		DomNode root = selected;
		
		if ( reset )
			root = current;
		
		if ( tokens.hasMoreTokens() && root != null )
			root = root.find( tokens, reset );
		
		return root;
	}
	
	/**
	* Returns the captured text of the current selection when KeepText
	* has been set to true. Otherwise, it returns an empty string.
	*/
	public String getCurrentText()
	{
		if ( selected == null || textBuffer == null )
			return "";
		
		return substring( selected.start, selected.end );
	}
	
	/**
	* Safe version of String.substring function.
	*/
	public String substring( int start, int until )
	{
		return ByteUtil.substring( textBuffer, start, until );
	}
	
	/**
	* Returns the full path of the current node.
	*/
	public String getCurrentPath()
	{
		if ( selected == null )
			return "";

		return selected.path.toString();
	}
	
	/**
	* Feeds the given text to the parser.
	*/
	public void feed( String input )
		throws SmtpException
	{
		int length =  input.length();
		
		for ( int i = 0; i < length; i++ )
			feedChar( input.charAt( i ) );
	}

	/**
	 * Every character is kept and counted before the state machine sees it, so positions include
	 * whitespace and punctuation.
	 */
	protected void feedChar( char chr )
		throws SmtpException
	{
		if ( textBuffer != null )
			textBuffer.append( chr );
		
		position++;
		step( chr );
	}
	
	private void step( char chr )
		throws SmtpException
	{
		switch ( state )
		{
			// A leading '(' is consumed and must be matched by ')' after the end. Any other first
			// character falls through and is handled as STATE_OPENING.
			case STATE_START:
			{
				state = STATE_OPENING;
				
				if ( chr == '(' )
				{
					inParens = true;
					break;
				}
			}
			
			case STATE_OPENING:
			{
				if ( isWhitespace( chr ) )
				{
					appendToken( chr );
					return;
				}
				
				flushToken( TOKEN_BEFOREMARKUP );

				switch ( chr )
				{
					case '{':
					{
						openContainer( true, KIND_OBJECT );
						break;
					}

					case '[':
					{
						openContainer( true, KIND_ARRAY );
						break;
					}
					
					default:
						throw new SmtpException( 10232, "Invalid JSON markup." );
				}

				break;
			}
			
			case STATE_MARKUP:
			{
				escapeRemaining = 0;
				
				if ( isWhitespace( chr ) )
				{
					appendToken( chr );
					return;
				}

				flushToken( TOKEN_BEFOREMARKUP );

				// An empty object: the '}' is handed to STATE_CLOSING to check the stack and
				// detect the end.
				if ( chr == '}' )
				{
					state = STATE_CLOSING;
					step( chr );
					closeValue();
				}
				else if ( chr == '"' )
					state = STATE_QNAME;
				else
					throw new SmtpException( 10232, "Invalid JSON markup." );
				
				break;
			}
			
			case STATE_VALUE:
			{
				escapeRemaining = 0;
				
				if ( isWhitespace( chr ) )
				{
					appendToken( chr );
					return;
				}
				
				flushToken( TOKEN_BEFOREMARKUP );
				
				if ( chr == '"' )
				{
					appendToken( chr );
					state = STATE_STRING;
				}
				else if ( isNumberChar( chr ) )
				{
					appendToken( chr );
					state = STATE_NUMBER;
				}
				else if ( chr == '{' )
					openContainer( true, KIND_OBJECT );
				else if ( chr == '[' )
					openContainer( true, KIND_ARRAY );
				else if ( chr == ']' )
				{
					// Could happen on empty array.
					state = STATE_CLOSING;
					step( chr );
				}
				else
				{
					// Any other character starts a literal; STATE_LITERAL later accepts only true,
					// false or null.
					appendToken( chr );
					state = STATE_LITERAL;
				}
				
				break;
			}
			
			case STATE_QNAME:
			{
				// Escapes are copied raw; the closing quote of a key is recognised only outside an
				// escape.
				if ( escapeRemaining == 0 )
				{
					if ( chr == '\\' )
					{
						appendToken( chr );
						escapeRemaining = 1;
					}
					else if ( chr == '"' )
					{
						// The key text, decoded only when decodeEscapes is set, becomes the value
						// of the open object node.
						if ( current != null )
							current.setValue( unescape( tokenBuffer.toString() ) );
						
						flushToken( TOKEN_KEY );
						state = STATE_KEY_END;
					}
					else
						appendToken( chr );
				}
				else 
				{
					appendToken( chr );
					escapeRemaining--;
					
					// Unicode sequence 1000-FFFF
					if ( chr == 'u' ) 
						escapeRemaining = 4;
				}
				
				break;
			}
			
			case STATE_STRING:
			{
				// String tokens keep both quotes; unescape removes them only when decodeEscapes is
				// set.
				appendToken( chr );
				
				if ( escapeRemaining == 0 )
				{
					if ( chr == '\\' )
						escapeRemaining = 1;
					else if ( chr == '"' )
					{
						flushToken( TOKEN_AFTERMARKUP );
						closeValue();
						state = STATE_CLOSING;
					}
				}
				else 
				{
					escapeRemaining--;
					
					// Unicode sequence 1000-FFFF
					if ( chr == 'u' ) 
						escapeRemaining = 4;
				}
				
				break;
			}
			
			case STATE_NUMBER:
			{
				// A number ends at whitespace or at , } or ]. The terminator is then replayed in
				// STATE_CLOSING so it still closes the container.
				if ( isWhitespace( chr ) || isTerminator( chr ) )
				{
					flushToken( TOKEN_AFTERMARKUP );
					closeValue();
					state = STATE_CLOSING;
					step( chr );
				}
				else if ( isNumberChar( chr ) )
					appendToken( chr );
				else
					throw new SmtpException( 10232, "Invalid JSON markup." );
				
				break;
			}

			case STATE_LITERAL:
			{
				if ( !isWhitespace( chr ) && !isTerminator( chr ) )
				{
					// Literals longer than five characters are rejected at once. The word is
					// compared ignoring case, so TRUE and Null are accepted.
					if ( tokenBuffer.length() < 5 )
					{
						appendToken( chr );
						break;
					}
					
					throw new SmtpException( 10232, "Invalid JSON markup." );
				}
				
				String value = tokenBuffer.toString();

				if ( !value.equalsIgnoreCase( "true" ) &&
					!value.equalsIgnoreCase( "false" ) &&
					!value.equalsIgnoreCase( "null" ) )
					throw new SmtpException( 10232, "Invalid JSON markup." );
				
				flushToken( TOKEN_AFTERMARKUP );
				closeValue();
				state = STATE_CLOSING;
				step( chr );
				break;
			}
			
			case STATE_KEY_END:
			{
				if ( isWhitespace( chr ) )
				{
					appendToken( chr );
					return;
				}
				
				flushToken( TOKEN_BEFOREMARKUP );

				if ( chr == ':' )
					state = STATE_VALUE;
				else
					throw new SmtpException( 10232, "Invalid JSON markup." );
				
				break;
			}
			
			case STATE_CLOSING:
			{
				if ( isWhitespace( chr ) )
				{
					appendToken( chr );
					return;
				}
				
				flushToken( TOKEN_BEFOREMARKUP );
				
				switch ( chr )
				{
					case ',':
					{
						// After a comma the same container continues, with no new kind pushed:
						// objects expect a key, arrays a value.
						openContainer( false, stack.currentKind() );
						lastChar = chr;
						return;
					}
					
					case '}':
					{
						if ( stack.popKind() != KIND_OBJECT )
							throw new SmtpException( 10232, "Invalid JSON markup." );

						// '{' directly followed by '}' has no key to close, only the node to
						// leave.
						if ( lastChar == '{' )
						{
							if ( buildDom )
								current = current.parent();
						}
						else
							closeValue();

						// An empty stack means the outermost container has closed. After it, only
						// whitespace, the matching ')' or, with allowTrailing, anything else may
						// follow.
						if ( stack.size() == 0 )
							state = STATE_END;
						
						lastChar = chr;
						return;
					}
					
					case ']':
					{
						if ( stack.popKind() != KIND_ARRAY )
							throw new SmtpException( 10232, "Invalid JSON markup." );
						
						if ( lastChar == '[' )
						{
							popKey( "" );
							
							if ( buildDom )
								current = current.parent();
						}
						
						closeValue();
						
						if ( stack.size() == 0 )
							state = STATE_END;
						
						lastChar = chr;
						return;
					}
					
					default:
						throw new SmtpException( 10232, "Invalid JSON markup." );
				}
			}
			
			case STATE_END:
			{
				if ( inParens && chr == ')' )
				{
					inParens = false;
					break;
				}
				
				if ( allowTrailing || isWhitespace( chr ) )
					break;
				
				throw new SmtpException( 10232, "Invalid JSON markup." );
			}
		}

		// Cases that return skip this, so whitespace never becomes lastChar.
		lastChar = chr;
	}

	private String unescape( String value )
	{
		if ( value == null || value.length() == 0 || !decodeEscapes )
			return value;

		StringBuffer decoded = new StringBuffer();

		for ( int i = 0; i < value.length(); i++ )
		{
			char chr = value.charAt( i );

			// A backslash that is the last character is kept as it is.
			if ( chr != '\\' || i >= value.length() - 1 )
			{
				// Drop the enclosing quotes, keep internal ones.
				if ( chr != '\"' || ( i != 0 && i != value.length() - 1 ) )
					decoded.append( chr );

				continue;
			}

			chr = value.charAt( ++i );

			switch ( chr )
			{
				case '"':
				case '\\':
				case '/':
				{
					decoded.append( chr );
					break;
				}
				
				case 'b':
				{
					decoded.append( '\b' );
					break;
				}
				
				case 'f':
				{
					decoded.append( '\f' );
					break;
				}
				
				case 'n':
				{
					decoded.append( '\n' );
					break;
				}
				
				case 'r':
				{
					decoded.append( '\r' );
					break;
				}
				
				case 't':
				{
					decoded.append( '\t' );
					break;
				}

				// Decode a character given as four hex digits.
				case 'u':
				{
					if ( i < value.length() - 4 && value.substring( i + 1, i + 5 ).matches( "[0-9a-fA-F]{4}" ) )
					{
						byte[] iso = new byte[ 2 ];

						// Parse the hex into the two bytes of the character.
						iso[ 0 ] = ( byte )( 0xff & Integer.parseInt( value.substring( i + 1, i + 3 ), 16 ) );
						iso[ 1 ] = ( byte )( 0xff & Integer.parseInt( value.substring( i + 3, i + 5 ), 16 ) );

						// Now we need to construct the string properly, to byte shift left for high order.
						int code = ( ( iso[ 0 ] & 0xff ) << 8 ) | ( iso[ 1 ] & 0xff );

						decoded.append( ( char )code );
						i += 4;
						break;
					}

					// Fall through on invalid ranges.
				}

				// Assume invalid and just pass-through.
				default:
					decoded.append( '\\' ).append( chr );
					break;
			}
		}

		return decoded.toString();
	}
	
	/**
	 * pushKind is false after a comma, because the container is already on the stack. The first
	 * container also creates the root "json" node, even without a DOM.
	 */
	private void openContainer( boolean pushKind, int kind )
	{
		if ( pushKind )
			stack.push( kind );

		if ( current == null )
		{
			current = new DomNode( current, "json", position );
			pushKey( "json" );
		}
		
		if ( kind == KIND_OBJECT )
		{
			if ( buildDom )
				current = new DomNode( current, position );
			
			state = STATE_MARKUP;
		}
		else
		{
			if ( buildDom )
				current = new DomNode( current, "", position );
			
			pushKey( "" );
			state = STATE_VALUE;
		}
	}
	
	/**
	 * Reports the end of the innermost key. With a DOM, it also records the end position, attaches
	 * the node to its parent and moves up, so children are added in closing order.
	 */
	private void closeValue()
	{
		popKey( current == null ? "" : current.value() );
		
		if ( buildDom )
		{
			current.end = position;
			
			if ( current.parent() != null )
			{
				current.parent().addChild( current );
				current = current.parent();
			}
		}
	}
	
	private void appendToken( char ch )
	{
		tokenBuffer.append( ch );
	}
	
	private void flushToken( int indicator )
	{
		switch ( indicator )
		{
			case TOKEN_AFTERMARKUP:
			{
				if ( tokenBuffer.length() > 0 )
				{
					String value = unescape( tokenBuffer.toString() );

					emitValue( value );
					
					if ( current != null )
						current.path.append( value );
				}
				
				break;
			}
			
			// Any text collected before markup, whitespace included, is passed to emitWhitespace.
			case TOKEN_BEFOREMARKUP:
			{
				if ( tokenBuffer.length() > 0 )
					emitWhitespace( tokenBuffer.toString() );
				
				break;
			}
			
			case TOKEN_KEY:
			{
				pushKey( tokenBuffer.toString() );
				break;
			}
		}
		
		// The token is cleared whatever the indicator.
		tokenBuffer.setLength( 0 );
	}
	
	private boolean isWhitespace( char ch )
	{
		return	ch == ' ' || 
				ch == '\t' || 
				ch == '\n' || 
				ch == '\r' ||
				ch == '\f' ||
				extraWhitespace.indexOf( ch ) != -1;
	}
	
	private boolean isNumberChar( char chr )
	{
		return	( chr >= '0' && chr <= '9' ) ||
				chr == '-' || chr == '+' || chr == '.' ||
				chr == 'e' || chr == 'E';
	}
	
	private boolean isTerminator( char chr )
	{
		return	chr == ',' || chr == '}' || chr == ']';
	}
	
	private void pushKey( String value )
	{
		// With a DOM, names come from the nodes instead, so the key stack is kept only without
		// one.
		if ( !buildDom )
			keys.add( value );
		
		emitStart( value );
	}
	
	private void popKey( String value )
	{
		if ( !buildDom && keys.size() > 0 )
		{
			value = ( String )keys.elementAt( keys.size() - 1 );
			keys.removeElementAt( keys.size() - 1 );
		}
		
		emitEnd( value );
	}
	
	/** 
	* Called when a text content value is parsed.
	*/
	public void emitValue( String value )
	{
		if ( callback != null )
			callback.onValue( ByteUtil.normalize( value ) );
	}
	
	/** 
	* Called when a node is closed, with the name of the node
	* that was closed.
	*/
	public void emitEnd( String name )
	{
		if ( callback != null )
			callback.onEnd( name );
	}
	
	/** Error parsing text. */
	@Override
	public void handleError( int code, String error )
	{
		if ( callback != null )
			callback.onError( code, error );
	}
	
	/**
	* Called with the text collected before markup.
	*/
	public void emitWhitespace( String value )
	{
		if ( callback != null )
			callback.onWhitespace( value );
	}
	
	/** 
	* Called when a node is started, with the name of the node that
	* was just opened. Does not provide value (only
	* provides value on closure of node).
	*/
	public void emitStart( String name )
	{
		if ( callback != null )
			callback.onStart( name );
	}
}
