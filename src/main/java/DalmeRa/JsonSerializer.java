/*
 * Writes the caller's current data row as a flat JSON object whose values are all strings, and
 * reads JSON text back into the caller. read buffers the whole input and hands it to a
 * SerializerReader built around this object. The callback-style methods collect each value's raw
 * text in _buffer and record failures in _pendingException instead of throwing. read raises any
 * recorded failure as a DataException once parse returns.
 */
package DalmeRa;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

class JsonSerializer extends AbstractSerializer implements Serializer {
    private static String _jsonFormat = "json";

    private static String _emptyString = "";

    /**
     * A later failure overwrites an earlier one, so read reports only the last failure recorded.
     */
    private Exception _pendingException = null;

    /**
     * Raw text of the value being parsed; unescape drops its first and last characters as the
     * surrounding quotes.
     */
    private StringBuffer _buffer;

    @Override
    public void reset() {
	_pendingException = null;
	_buffer = new StringBuffer();
    }

    @Override
    public void read(InputStreamReader reader) throws DataException {
	this.prepare();

	SerializerReader parser = new SerializerReader(this, new Object());
	parser.setValidating(false);
	parser.setStrict(false);

	char[] buffer = new char[1024];
	StringBuffer rawData = new StringBuffer();
	int bytesRead;

	try {
	    // The whole document sits in memory before parsing, and any read error is replaced by a
	    // generic DataException.
	    while ((bytesRead = reader.read(buffer, 0, 1024)) > 0)
		rawData.append(buffer, 0, bytesRead);
	} catch (Exception e) {
	    throw new DataException("rsb:read", "Unable to read from the file.");
	}

	parser.parse(rawData.toString());

	if (_pendingException != null)
	    throw new DataException("rsb:read", _pendingException.getMessage());
    }

    @Override
    public void write(OutputStreamWriter writer) throws DataException {
	this.prepare();

	DataRow config = this.getCaller().getRow();

	try {
	    writer.write("{");

	    String userPrefix = config.getValue("prefix");
	    String[] userNodes = new String[0];

	    // A prefix without a colon gets ":*" appended, so "user" is looked up as "user:*"; a null
	    // or empty prefix writes every name in the row.
	    if ((userPrefix != null) && (!userPrefix.equals(""))) {
		if (userPrefix.indexOf(":") == -1)
		    userPrefix += ":*";

		userNodes = config.findNames(userPrefix);
	    } else {
		userNodes = config.getNames();
	    }

	    for (int i = 0; i < userNodes.length; i++) {
		String nodeName = userNodes[i];
		String nodeValue;

		if (i > 0)
		    writer.write(',');

		int count = config.getCount(nodeName);
		// Repeated names are written once per row under numbered keys, so a name "item" with count
		// 3 yields "item#1", "item#2" and "item#3".
		if (count > 1) {
		    for (int row = 0; row < count; row++) {
			if (row > 0)
			    writer.write(',');

			String key = nodeName + "#" + (row + 1);
			nodeValue = config.getValue(key);

			writeEntry(writer, key, nodeValue);
		    }
		} else {
		    nodeValue = config.getValue(nodeName);

		    writeEntry(writer, nodeName, nodeValue);
		}
	    }

	    writer.write("}");
	} catch (Exception e) {
	    throw new DataException("rsb:write", "Unable to write to file.");
	}
    }

    private static void writeEntry(OutputStreamWriter writer, String key, String value) throws IOException {
	writer.write('"');
	writer.write(escape(key));
	writer.write('"');
	writer.write(":");
	writer.write('"');
	writer.write(escape(value));
	writer.write('"');
    }

    /**
     * Returns the input itself when nothing needs escaping; otherwise it copies each run of
     * ordinary characters in one append, tracked by runStart and runLength. It escapes quotes,
     * apostrophes, angle brackets, backslashes and every character below 0x20; null gives an empty
     * string.
     */
    protected static String escape(String value) {
	StringBuffer outval = null;
	int runStart = 0;
	int i, runLength = 0;

	if ((value == null) || (value.equals(_emptyString)))
	    return _emptyString;

	for (i = 0; i < value.length(); i++) {
	    char ch = value.charAt(i);

	    if ((ch == 0x0d) || (ch == 0x09) || (ch == 0x22) ||
		(ch == 0x27) || (ch == 0x3c) || (ch == 0x3e) ||
		(ch == 0x5c) || (ch == 0x0a) || (ch == 0x08) ||
		(ch == 0x0c) || (ch < 0x20)) {
		// outval exists from the first special character on, so the switch below only touches it
		// for special characters; ordinary ones just extend runLength.
		if (outval == null)
		    outval = new StringBuffer();

		if (runLength > 0)
		    outval.append(value.toCharArray(), runStart, runLength);

		runStart = i + 1;
		runLength = 0;
	    }

	    switch(ch) {
		case 0x0d:
		    outval.append("\\r");
		    break;
		case 0x09:
		    outval.append("\\t");
		    break;
		case 0x22:
		    outval.append("\\");
		    outval.append('"');
		    break;
		case 0x27:
		    appendUnicodeEscape(outval, ch);
		    break;
		case 0x0a:
		    outval.append("\\n");
		    break;
		case 0x08:
		    outval.append("\\b");
		    break;
		case 0x0c:
		    outval.append("\\f");
		    break;
		case 0x3c:
		    appendUnicodeEscape(outval, ch);
		    break;
		case 0x3e:
		    appendUnicodeEscape(outval, ch);
		    break;
		case 0x5c:
		    outval.append("\\\\");
		    break;
		default:
		    if (ch < 0x20) {
			appendUnicodeEscape(outval, ch);
		    } else {
			runLength++;
		    }
	    }
	}

	if (outval == null) return value;

	if (runLength > 0)
	    outval.append(value.toCharArray(), runStart, runLength);

	return outval.toString();
    }

    private static String unescape(String value) throws DataException {
	StringBuffer outval = new StringBuffer();
	boolean escaped = false;

	value = value.substring(1, value.length() - 1);

	for (int i = 0; i < value.length(); i++) {
	    char ch = value.charAt(i);

	    if (ch == '\\') {
		if (escaped) {
		    outval.append("\\");
		    escaped = false;
		}
		else escaped = true;
	    } else if (escaped) {
		switch (ch) {
		    case '"':
			outval.append(ch);
			break;
		    case '\'':
			outval.append(ch);
			break;
		    case '/':
			outval.append(ch);
			break;
		    case 'b':
			outval.append((char) 8);
			break;
		    case 'f':
			outval.append((char) 12);
			break;
		    case 'n':
			outval.append((char) 10);
			break;
		    case 'r':
			outval.append((char) 13);
			break;
		    case 't':
			outval.append((char) 9);
			break;
		    case 'u':
			if ((i + 4) >= value.length())
			    throw new DataException("rsb:read", "Bad escape character.");
			String newChar = value.substring(i + 1, i + 5);
			outval.append((char) Integer.parseInt(newChar, 16));
			i += 4;
			break;
		    default:
			throw new DataException("rsb:read", "Bad escape character.");
		}

		escaped = false;
	    } else {
		outval.append(ch);
	    }
	}

	return outval.toString();
    }

    private static void appendUnicodeEscape(StringBuffer buffer, char value) {
	buffer.append("\\u");
	buffer.append(Integer.toHexString(0x10000 | value).substring(1));
    }

    public void appendBytes(byte[] buffer) {
	try {
	    _buffer.append(new String(buffer, "UTF-8"));
	} catch (Exception e) {
	    _pendingException = e;
	}
    }

    public void storeProperty(String name) {
	Caller config = this.getCaller();

	try {
	    // A name of "json" in any letter case calls finish; any other name stores the unescaped
	    // buffer. A buffer shorter than two characters makes unescape's substring throw, which is
	    // recorded like any other failure.
	    if (name.toLowerCase().equals(_jsonFormat)) {
		config.finish();
	    } else {
		config.setValue(name, unescape(_buffer.toString()));
	    }
	} catch (Exception e) {
	    _pendingException = e;
	}
    }

    public void setError(int errorCode, String errorDescription) {
	_pendingException = new DataException("rsb:read",
		Integer.toString(errorCode) + ":" + errorDescription
		);
    }

    public void onEvent(String type) {
    }

    public void beginElement(String type) {
	Caller config = this.getCaller();

	// Clearing the buffer keeps one value's text out of the next; a "StartTag" also begins a new
	// "*" entry, and failures there are ignored.
	_buffer = new StringBuffer();

	try {
	    if (type.equalsIgnoreCase("StartTag")) {
		config.getCurrent().begin("*");
	    }
	} catch (Exception e) {}
    }
}
