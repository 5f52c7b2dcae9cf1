/*
 * Encodes and decodes an ASN.1 SEQUENCE (tag 0x30) holding a version integer, an algorithm
 * identifier and a tagged data element, in that order. encodeTo writes the three children into a
 * scratch buffer and wraps them with the sequence tag. decodeFrom parses them back in the same
 * order.
 */
package DalmeRa;

/////////////////////////////////////////////////////////////////////////////
/**
 * Support for serialization/deserialization of a tagged sequence of data.
 */
class TaggedSequence extends AsnSequence
{
    AsnIntegerElement versionElement = new AsnIntegerElement();
    AlgorithmIdentifierElement algorithmElement = new AlgorithmIdentifierElement();
    TaggedDataElement dataElement;

   //////////////////////////////////////////////////////////////////////////
   //                       Public Members
   //////////////////////////////////////////////////////////////////////////

    public TaggedSequence()
    {
        this.typeTag = 0x30;
        dataElement = new TaggedDataElement();
        // A data element built without content gets 0xa0's primitive counterpart 0x80; the
        // constructor that takes content uses the constructed form 0xa0.
        dataElement.setTag(0x80);
    }

    public TaggedSequence(EncodedContent data)
    {
        this.typeTag = 0x30;
        dataElement = new TaggedDataElement(data);
        dataElement.setTag(0xa0);
    }

    @Override
    public void encodeTo(AsnOutputBuffer out) throws EncodingException
    {
        AsnOutputBuffer tmp = new AsnOutputBuffer();
        versionElement.encodeTo(tmp);
        algorithmElement.encodeTo(tmp);
        dataElement.encodeTo(tmp);
        // All children must be encoded before wrapping, so the sequence header's length covers
        // their full content.
        tmp.wrapWithTag(typeTag);
        out.write(tmp.toByteArray());
    }

    @Override
    protected int decodeFrom(byte[] contents, int offset)
    {
        offset = versionElement.parse(contents, offset);
        // Parsing stops at the first invalid element and returns its offset, leaving later
        // elements unparsed; parseTrailer runs only after all three succeed.
        if (!versionElement.valid)
            return offset;

        offset = algorithmElement.parse(contents, offset);
        if (!algorithmElement.valid)
            return offset;

        offset = dataElement.parse(contents, offset);
        if (!dataElement.valid)
            return offset;

        return parseTrailer(contents, offset);
    }
}
