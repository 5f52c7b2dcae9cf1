package DalmeRa;

/**
 * A SEQUENCE of fixed fields (see Asn1Element) under the names the tagged sequences use: the
 * subclass writes the fields in encodeTo and reads them from the sequence contents in decodeFrom,
 * ending with parseTrailer.
 */
abstract class AsnSequence extends Asn1Element {
	int typeTag = 0x30;

	@Override
	public abstract void encodeTo(AsnOutputBuffer out) throws EncodingException;

	/** Reads the fields from the sequence contents; valid tells whether all were read. */
	protected abstract int decodeFrom(byte[] contents, int offset);

	/** Ends decodeFrom: the sequence is valid when its fields took up all of its contents. */
	protected int parseTrailer(byte[] contents, int offset) {
		valid = offset == contents.length;
		return offset;
	}

	@Override
	public void encode(AsnStream out) throws ParseException {
		AsnOutputBuffer temp = new AsnOutputBuffer();
		encodeTo(temp);
		out.append(temp.toByteArray());
	}

	@Override
	public void decode(AsnStream in) throws ParseException {
		byte[] contents = in.readContent(typeTag);
		valid = false;
		decodeFrom(contents, 0);
		if (!valid)
			throw new ParseException(222, "Type validation error in " + getClass().getSimpleName() + ".");
	}
}
