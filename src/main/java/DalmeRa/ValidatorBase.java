package DalmeRa;

/**
 * A SEQUENCE OF or SET OF element (BaseSequence) under the names the RDN validators use:
 * validate writes it, newItem creates an item for decoding.
 */
abstract class ValidatorBase extends BaseSequence {
	public abstract void validate(DerWriter writer) throws CodedException;

	protected abstract ValidatorItem newItem();

	@Override
	public void encode(Asn1Writer out) throws CodedException {
		DerWriter temp = new DerWriter();
		validate(temp);
		out.append(temp.toBytes());
	}

	@Override
	protected Asn1Element createElement() {
		return newItem();
	}
}
