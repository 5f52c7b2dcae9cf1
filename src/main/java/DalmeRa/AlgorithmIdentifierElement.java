/*
 * Encodes and decodes an AlgorithmIdentifier: the OID is written first, the stored parameter bytes
 * are appended as they are, and writeTag wraps both into the 0x30 SEQUENCE.
 */
package DalmeRa;

import java.util.Arrays;

/**
 * An AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY }; the
 * parameters are kept encoded, NULL unless set.
 */
class AlgorithmIdentifierElement extends Asn1Element {
	String algorithm;
	byte[] parameters = { 5, 0 };

	AlgorithmIdentifierElement() {
		tag = 0x30;
	}

	@Override
	public void encode(AsnStream out) throws ParseException {
		if (algorithm == null)
			throw new ParseException(222, "The algorithm identifier is not set.");
		AsnStream temp = new AsnStream();
		temp.writeOid(algorithm);
		temp.append(parameters);
		temp.writeTag(tag);
		out.append(temp.toByteArray());
	}

	@Override
	public void decode(AsnStream in) throws ParseException {
		AsnStream nested = in.readNested();
		checkTag(nested.tag);
		algorithm = nested.readOid();
		// Parameters are whatever bytes follow the OID in the sequence, kept encoded so that any
		// parameter type round-trips unchanged.
		parameters = Arrays.copyOfRange(nested.data, nested.pos, nested.end);
	}
}
