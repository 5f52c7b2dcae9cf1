/*
 * An ASN.1 UTF8String element (universal tag 12) holding raw content bytes. encode writes them
 * under that tag, and decode reads the content back before finishDecode completes the element.
 */
package DalmeRa;

/////////////////////////////////////////////////////////////////////////////
/**
 * Provides an ASN.1 UTF8String element.
 */
class Utf8StringElement extends Attribute
{
    /**
     * Starts as an empty array, so encoding a default-built element writes zero-length content.
     */
    byte[] content = new byte[0];

   //////////////////////////////////////////////////////////////////////////
   //                       Public Members
   //////////////////////////////////////////////////////////////////////////

    public Utf8StringElement()
    {
        this.tag = 12;
    }

    public Utf8StringElement(byte[] content)
    {
        this.tag = 12;
        this.content = content;
    }

    @Override
    public void encode(AsnStream out) throws ParseException
    {
        out.writeElement(content, tag);
    }

    @Override
    public void decode(AsnStream in) throws ParseException
    {
        content = in.readContent();
        finishDecode(in);
    }
}
