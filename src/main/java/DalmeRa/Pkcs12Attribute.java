/*
 * Holds one bag attribute, its OID and value set. writeTo builds the content in a scratch buffer
 * and wraps it in the SEQUENCE tag, and readFrom reads the same order back.
 */
package DalmeRa;

/**
 * A PKCS #12 bag attribute: SEQUENCE { attrId OBJECT IDENTIFIER, attrValues SET OF ANY }.
 */
class Pkcs12Attribute extends Attribute {
	String id;
	SetOfAttributeValues values = new SetOfAttributeValues();

	Pkcs12Attribute() {
		tag = 0x30;
	}

	Pkcs12Attribute(String id) {
		this();
		this.id = id;
	}

	@Override
	public void writeTo(Asn1Buffer out) throws ParseException {
		Asn1Buffer temp = new Asn1Buffer();
		temp.writeOid(id);
		values.encode(temp);
		temp.wrap(tag);
		out.write(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getTagNumber());
	}

	@Override
	public void readFrom(Asn1Buffer in) throws ParseException {
		Asn1Buffer nested = in.readNested();
		readTag(nested);
		id = nested.readOid();
		// A fresh set keeps values from an earlier read out of this one.
		values = new SetOfAttributeValues();
		values.decode(nested);
		nested.close();
	}
}
