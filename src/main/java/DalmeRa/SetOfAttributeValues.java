/*
 * Attribute holding a Vector of nested Attribute values under tag 49. encode writes each value
 * into a temporary buffer, then the tag, and appends the result. decode reads a constructed
 * element and its header, then replaces the values with one decoded Attribute per entry until the
 * element ends.
 */
package DalmeRa;

import java.util.Vector;

class SetOfAttributeValues extends Attribute {
  Vector values = new Vector();

  public SetOfAttributeValues() {
    super();
    tag = 49;
  }

  public void addValue(Attribute value) {
    values.add(value);
  }

  @Override
  public void encode(Asn1Buffer ba) throws ParseException {
    Asn1Buffer temp = new Asn1Buffer();

    // Every item must be an Attribute, otherwise encoding stops with code 222.
    for( int i = 0; i < values.size(); i++ )
      if( values.get(i) instanceof Attribute )
        ( (Attribute) values.get(i) ).encode(temp);
      else
        throw new ParseException(222, "Type validation error in SetOfAttributeValues.");

    temp.writeTag(tag);
    ba.append(temp.getData(), temp.getOffset(), temp.getLength(), temp.getCount());
  }

  @Override
  public void decode(Asn1Buffer ba) throws ParseException {
    Asn1Buffer temp = ba.readConstructed();
    readHeader(temp);
    values = new Vector();

    while( !temp.isEnd() ) {
      Attribute value = new Attribute();
      // Each entry is decoded as non-explicit and then given the tag that was just read from the
      // buffer.
      value.setExplicit(false);
      value.decode(temp);
      value.setTag(temp.lastTag());

      values.add(value);
    }

    temp.finish();
  }
}
