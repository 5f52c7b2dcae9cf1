package DalmeRa;

/**
 * The DER stream as the key decoders read it: enter a sequence, then read element contents one
 * by one; getTag is the tag of the element read last.
 */
class AsnReader extends AsnStream {
	AsnReader(byte[] data) {
		super(data);
	}

	/** Reads the next element's header; reading then goes on inside its contents. */
	public void enterSequence() throws ParseException {
		int len = readHeader();
		if ((lastTag & 0x20) == 0)
			throw new ParseException(222, "ASN.1 element is not constructed.");
		end = pos + len;
	}

	public byte[] readBytes() throws ParseException {
		return readContent();
	}

	public int getTag() {
		return lastTag;
	}

	public void skip() throws ParseException {
		int len = readHeader();
		pos += len;
	}
}
