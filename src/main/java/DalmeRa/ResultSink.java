/*
 * Callback contract for writing results. It covers text values set by field, column or name index,
 * and row framing with startRow, endRow and endItem. It also takes binary output, whole or in
 * chunks, and per-session events.
 */
package DalmeRa;

public interface ResultSink {

	public abstract void setFieldText(int field, String value);

	public abstract void setNamedField(String field, int index, String value);

	public abstract void setIndexedText(int field, String value);

	public abstract void startRow(int rowID);

	public abstract void setColumnText(int column, String value);

	public abstract void setProperty(String field, String value);

	public abstract void setFlag(String field, boolean[] options);

	public abstract void addRecord(String type, String typeProperty, String message, String field, String context, boolean metric);

	public abstract void writeBinary(byte[] responseBody, String field, String context, String scheme, boolean[] historical);

	public abstract void endItem(String row);

	
	public void endRow(int rowID);

	public abstract void setNamedIndexedText(String namedTextElement, int elementIndex, String elementValue);

	/**
	 * The offset is a long while each chunk length is an int, so offsets may run past the int
	 * range.
	 */
	public abstract void writeChunk(int columnIndex, long offset, int length, byte[] value);

	/**
	 * The session id is an Object in error, data, warning and info but a String in close, result
	 * and message.
	 */
	public abstract void error(Object sessionId, int code, String message);

	public abstract void close(String sessionId);

	public abstract void data(Object sessionId, byte[] data, boolean finished);

	public abstract void warning(Object sessionId, int code, String message);

	public abstract void info(Object sessionId, int code, String message);

	public abstract void result(String sessionId, byte[] result, String webUrl, String documentId, String categoryId, boolean[] columns);

	public abstract void message(String sessionId, String message);

}
