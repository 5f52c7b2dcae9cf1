package DalmeRa;

/**
 * Content carried inside a tagged element: one ASN.1 element of any tag, kept as its contents.
 */
class EncodedContent extends Asn1Element {
	EncodedContent() {
	}

	EncodedContent(int tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}
}
