package DalmeRa;

import java.util.Vector;

/**
 * A SEQUENCE OF or SET OF element (see Asn1Element): the subclass writes the items and names the
 * element type that decoding creates for each one.
 */
abstract class BaseSequence extends Asn1Element {
	Vector<Object> items = new Vector<>();

	public abstract void encode(Asn1Writer out) throws CodedException;

	protected abstract Asn1Element createElement();

	@Override
	public void encode(AsnStream out) throws ParseException {
		Asn1Writer temp = new Asn1Writer();
		encode(temp);
		out.append(temp.toByteArray());
	}

	@Override
	public void decode(AsnStream in) throws ParseException {
		AsnStream nested = in.readNested();
		checkTag(nested.tag);
		items = new Vector<>();
		while (!nested.isEnd()) {
			Asn1Element item = createElement();
			item.decode(nested);
			items.add(item);
		}
		nested.finish();
	}
}
