/*
 * Gives AsnStream operations the names the attribute-set code uses; each method only forwards, so
 * results and errors are AsnStream's.
 */
package DalmeRa;

/**
 * The DER stream under the names the attribute sets use (wrap, write, readNested ...).
 */
class Asn1Buffer extends AsnStream {
	Asn1Buffer() {
	}

	Asn1Buffer(byte[] data) {
		super(data);
	}

	public void wrap(int tag) {
		writeTag(tag);
	}

	public void write(byte[] bytes, int off, int len, int tagNumber) {
		append(bytes, off, len, tagNumber);
	}

	public byte[] getBuffer() {
		return getData();
	}

	/**
	 * Returns the held element's tag (set by writeTag or readNested), which Attribute.readTag
	 * checks.
	 */
	public int getTagNumber() {
		return getCount();
	}

	@Override
	public Asn1Buffer readNested() throws ParseException {
		// Passing a new Asn1Buffer makes the nested reader keep these names.
		return readNested(new Asn1Buffer());
	}

	public Asn1Buffer readConstructed() throws ParseException {
		return readNested();
	}

	public boolean isAtEnd() {
		return isEnd();
	}

	public void close() throws ParseException {
		finish();
	}
}
