/*
 * Encodes and decodes one AttributeTypeAndValue as a SEQUENCE of an OID and an Asn1Element value.
 */
package DalmeRa;

/**
 * One entry of a relative distinguished name (AttributeTypeAndValue):
 * SEQUENCE { type OBJECT IDENTIFIER, value ANY }.
 */
class RdnEntry extends ValidatorItem {
	String type;
	Asn1Element entryValue;

	RdnEntry() {
		tag = 0x30;
	}

	RdnEntry(String type, Asn1Element value) {
		this();
		this.type = type;
		this.entryValue = value;
	}

	@Override
	public void encode(AsnStream out) throws ParseException {
		// The OID and value are written into a separate stream first, and the SEQUENCE tag is
		// written onto it after them before the bytes go to out.
		AsnStream temp = new AsnStream();
		temp.writeOid(type);
		entryValue.encode(temp);
		temp.writeTag(tag);
		out.append(temp.toByteArray());
	}

	@Override
	public void decode(AsnStream in) throws ParseException {
		AsnStream nested = in.readNested();
		checkTag(nested.tag);
		type = nested.readOid();
		entryValue = new Asn1Element();
		entryValue.decode(nested);
		entryValue.setTag(nested.lastTag());
		nested.finish();
	}
}
