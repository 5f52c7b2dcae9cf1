package DalmeRa;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * DER writer and reader over one byte array. Writing appends tag-length-value elements (writeTag
 * wraps all written so far into one element); reading walks the elements between offset and end.
 * Asn1Buffer, Asn1Writer, DerWriter, AsnOutputBuffer and AsnReader are this stream under the
 * names their callers use.
 */
class AsnStream {
	byte[] data = new byte[0];
	int offset;
	int end;
	int pos;
	// The tag of the element this stream holds (after writeTag, or for a nested reader).
	int tag;
	// The tag of the last element written or read.
	int lastTag;

	AsnStream() {
	}

	AsnStream(byte[] data) {
		this(data, 0, data.length);
	}

	AsnStream(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = this.pos = offset;
		this.end = offset + length;
	}

	public void append(byte[] bytes, int off, int len, int tag) {
		if (end + len > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, end + len));
		System.arraycopy(bytes, off, data, end, len);
		end += len;
		lastTag = tag;
	}

	public void append(byte[] encoded) {
		append(encoded, 0, encoded.length, encoded.length > 0 ? encoded[0] & 0xff : 0);
	}

	public void writeElement(byte[] content, int tag) {
		append(header(tag, content.length));
		append(content, 0, content.length, tag);
	}

	/** Wraps everything written so far as the contents of one element with the given tag. */
	public void writeTag(int tag) {
		byte[] content = toByteArray();
		data = new byte[0];
		offset = pos = end = 0;
		writeElement(content, tag);
		this.tag = tag;
	}

	public void writeOid(String oid) {
		String[] parts = oid.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 1; i < parts.length; i++) {
			BigInteger arc = new BigInteger(parts[i]);
			if (i == 1)
				arc = arc.add(BigInteger.valueOf(40L * Integer.parseInt(parts[0])));
			int groups = Math.max(1, (arc.bitLength() + 6) / 7);
			for (int g = groups - 1; g >= 0; g--)
				out.write((arc.shiftRight(7 * g).intValue() & 0x7f) | (g > 0 ? 0x80 : 0));
		}
		writeElement(out.toByteArray(), 6);
	}

	public byte[] toByteArray() {
		return Arrays.copyOfRange(data, offset, end);
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return end - offset;
	}

	public int getCount() {
		return tag;
	}

	public int lastTag() {
		return lastTag;
	}

	public boolean isEnd() {
		return pos >= end;
	}

	/** Reads the next tag and length; leaves pos at the contents and returns their length. */
	protected int readHeader() throws ParseException {
		if (pos + 2 > end)
			throw new ParseException(222, "Unexpected end of ASN.1 data.");
		int t = data[pos++] & 0xff;
		if ((t & 0x1f) == 0x1f)
			throw new ParseException(222, "Unsupported ASN.1 tag " + t + ".");
		int len = data[pos++] & 0xff;
		if (len > 0x84 || len == 0x80)
			throw new ParseException(222, "Unsupported ASN.1 length.");
		if (len > 0x80) {
			int n = len - 0x80;
			if (pos + n > end)
				throw new ParseException(222, "Unexpected end of ASN.1 data.");
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (data[pos++] & 0xff);
		}
		if (len < 0 || len > end - pos)
			throw new ParseException(222, "ASN.1 length exceeds the data.");
		lastTag = t;
		return len;
	}

	public byte[] readContent() throws ParseException {
		int len = readHeader();
		pos += len;
		return Arrays.copyOfRange(data, pos - len, pos);
	}

	/** Reads the next element and refuses it with code 222 when its tag is not the given one. */
	public byte[] readContent(int expectedTag) throws ParseException {
		byte[] content = readContent();
		if (lastTag != expectedTag)
			throw new ParseException(222, "Type validation error: expected tag " + expectedTag + ", found " + lastTag + ".");
		return content;
	}

	public String readOid() throws ParseException {
		byte[] content = readContent(6);
		StringBuilder oid = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		for (int i = 0; i < content.length; i++) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(content[i] & 0x7f));
			if ((content[i] & 0x80) != 0)
				continue;
			if (oid.length() == 0) {
				int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				oid.append(first).append('.').append(arc.subtract(BigInteger.valueOf(40L * first)));
			} else {
				oid.append('.').append(arc);
			}
			arc = BigInteger.ZERO;
		}
		return oid.toString();
	}

	/** Reads the next element and returns a stream over its contents. */
	public AsnStream readNested() throws ParseException {
		return readNested(new AsnStream());
	}

	protected <T extends AsnStream> T readNested(T nested) throws ParseException {
		int len = readHeader();
		nested.data = data;
		nested.offset = nested.pos = pos;
		nested.end = pos + len;
		nested.tag = lastTag;
		pos += len;
		return nested;
	}

	/** Ends reading a nested element: all of its contents must have been read. */
	public void finish() throws ParseException {
		if (pos < end)
			throw new ParseException(222, "Unexpected data after the ASN.1 elements.");
	}

	static byte[] header(int tag, int length) {
		if (length < 0x80)
			return new byte[] { (byte) tag, (byte) length };
		int n = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
		byte[] h = new byte[n + 2];
		h[0] = (byte) tag;
		h[1] = (byte) (0x80 | n);
		for (int i = 0; i < n; i++)
			h[n + 1 - i] = (byte) (length >>> (8 * i));
		return h;
	}
}
