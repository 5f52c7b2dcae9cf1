package DalmeRa;

/**
 * An ASN.1 element (see Asn1Element) under the names the attribute sets use. Each name hands on
 * to the next: encode(Asn1Buffer) to writeTo, writeTo to encode(AsnStream); a subclass overrides
 * one of them.
 */
class Attribute extends Asn1Element {
	public void encode(Asn1Buffer out) throws ParseException {
		writeTo(out);
	}

	public void writeTo(Asn1Buffer out) throws ParseException {
		encode((AsnStream) out);
	}

	public void decode(Asn1Buffer in) throws ParseException {
		readFrom(in);
	}

	public void readFrom(Asn1Buffer in) throws ParseException {
		decode((AsnStream) in);
	}

	/** Checks the tag of the nested element that in holds. */
	protected void readTag(Asn1Buffer in) throws ParseException {
		checkTag(in.getTagNumber());
	}

	protected void readHeader(Asn1Buffer in) throws ParseException {
		readTag(in);
	}

	/** Checks the tag of the element just read from in. */
	protected void finishDecode(AsnStream in) throws ParseException {
		checkTag(in.lastTag());
	}

	public void setExplicit(boolean optional) {
		setOptional(optional);
	}
}
