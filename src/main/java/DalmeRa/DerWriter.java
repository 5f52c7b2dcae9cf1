package DalmeRa;

/**
 * The DER stream under the names the RDN validators use.
 */
class DerWriter extends AsnStream {
	public void endSequence(int tag) {
		writeTag(tag);
	}

	public void writeBytes(byte[] encoded) {
		append(encoded);
	}

	public byte[] toBytes() {
		return toByteArray();
	}
}
