package DalmeRa;

/**
 * The DER stream under the names the tagged sequences use.
 */
class AsnOutputBuffer extends AsnStream {
	public void wrapWithTag(int tag) {
		writeTag(tag);
	}

	public void write(byte[] encoded) {
		append(encoded);
	}
}
