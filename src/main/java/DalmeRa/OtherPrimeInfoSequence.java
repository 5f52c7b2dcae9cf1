/*
 * Sequence of OtherPrimeInfo elements with tag 48, whose createElement supplies new OtherPrimeInfo
 * instances to the base.
 */
package DalmeRa;

class OtherPrimeInfoSequence extends BaseSequence {

  public OtherPrimeInfoSequence() {
    super();
    tag = 48;
  }

  @Override
  public void encode(Asn1Writer asnBuf) throws CodedException {
    Asn1Writer temp = new Asn1Writer();

    // Every item must be an OtherPrimeInfo; anything else stops encoding with code 222.
    for( int i = 0; i < items.size(); i++ )
      if( items.get(i) instanceof OtherPrimeInfo )
        ( (Encodable) items.get(i) ).encode(temp);
      else
        throw new CodedException(222, "Type validation error in OtherPrimeInfos.");

    // The tag is written after the items are encoded into temp, and then the whole buffer is
    // appended.
    temp.writeTag(tag);
    asnBuf.append(temp.toByteArray());
  }

  @Override
  protected Asn1Element createElement() {
    return new OtherPrimeInfo();
  }
}
