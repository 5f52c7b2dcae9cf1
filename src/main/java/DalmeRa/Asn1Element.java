package DalmeRa;

/**
 * One ASN.1 element: a tag and its contents. By itself a primitive element whose contents are
 * kept as bytes; structured types override encode and decode. A tag of 0 takes any tag when
 * decoding. Attribute, TypeBase, BaseSequence, ValidatorBase and AsnSequence are this element
 * under the names their callers use.
 */
class Asn1Element implements Encodable {
	int tag;
	byte[] value = new byte[0];
	// An optional element that is missing at the end of its parent is left absent.
	boolean optional;
	// Set by parse: whether the element was read.
	boolean valid;

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	@Override
	public void encode(AsnStream out) throws ParseException {
		if (value != null)
			out.writeElement(value, tag);
	}

	public void decode(AsnStream in) throws ParseException {
		if (optional && in.isEnd()) {
			value = null;
			return;
		}
		value = in.readContent();
		checkTag(in.lastTag());
	}

	/** Refuses, with code 222, an element read with another tag than this one's. */
	protected void checkTag(int readTag) throws ParseException {
		if (tag != 0 && readTag != tag)
			throw new ParseException(222, "Type validation error in " + getClass().getSimpleName() + ": expected tag " + tag + ", found " + readTag + ".");
	}

	public void encodeTo(AsnOutputBuffer out) throws ParseException {
		encode(out);
	}

	/** Decodes the element found at offset; returns the offset after it, or offset when not valid. */
	public int parse(byte[] contents, int offset) {
		AsnStream in = new AsnStream(contents, offset, contents.length - offset);
		try {
			decode(in);
			valid = true;
			return in.pos;
		} catch (CodedException ex) {
			valid = false;
			return offset;
		}
	}
}
