package DalmeRa;

/**
 * A context-tagged element: with a constructed tag (0xa0) it wraps an EncodedContent, with a
 * primitive tag (0x80) it holds its content bytes directly.
 */
class TaggedDataElement extends Asn1Element {
	EncodedContent content;

	TaggedDataElement() {
	}

	TaggedDataElement(EncodedContent content) {
		this.content = content;
	}

	@Override
	public void encode(AsnStream out) throws ParseException {
		if (content == null) {
			super.encode(out);
			return;
		}
		AsnStream temp = new AsnStream();
		content.encode(temp);
		out.writeElement(temp.toByteArray(), tag);
	}

	@Override
	public void decode(AsnStream in) throws ParseException {
		if ((tag & 0x20) == 0) {
			super.decode(in);
			return;
		}
		AsnStream nested = in.readNested();
		checkTag(nested.tag);
		content = new EncodedContent();
		content.decode(nested);
		content.setTag(nested.lastTag());
		nested.finish();
	}
}
