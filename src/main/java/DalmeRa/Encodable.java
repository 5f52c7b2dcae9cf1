package DalmeRa;

/**
 * Something that writes itself as DER.
 */
interface Encodable {
	void encode(AsnStream out) throws ParseException;
}
