/*
 * Collects PKCS#12 attributes and encodes them as one nested ASN.1 element under tag 49. writeTo
 * encodes each attribute into a scratch buffer, then wraps and copies it out. readFrom rebuilds
 * the list from a nested buffer until that buffer is used up.
 */
package DalmeRa;

import java.util.Vector;

class Pkcs12AttributeSet extends Attribute
{
    Vector attributes = new Vector();

    public Pkcs12AttributeSet()
    {
        tag = 49;
    }

    public void addAttribute(Pkcs12Attribute a)
    {
        attributes.add(a);
    }

    @Override
    public void writeTo(Asn1Buffer out) throws ParseException
    {
        Asn1Buffer tmp = new Asn1Buffer();
        for (int i = 0; i < attributes.size(); i++)
        {
            // The Vector accepts any object, so each entry is checked before the cast, and a wrong
            // type stops the write with error 222.
            if (!(attributes.get(i) instanceof Pkcs12Attribute))
                throw new ParseException(222, "Type validation error in PKCS12AttrSet.");

            ((Pkcs12Attribute) attributes.get(i)).writeTo(tmp);
        }

        tmp.wrap(tag);
        out.write(tmp.getBuffer(), tmp.getOffset(), tmp.getLength(), tmp.getTagNumber());
    }

    @Override
    public void readFrom(Asn1Buffer in) throws ParseException
    {
        Asn1Buffer tmp = in.readNested();
        readTag(tmp);

        // Reading replaces the list, so attributes added before are dropped.
        attributes = new Vector();

        while (!tmp.isAtEnd())
        {
            Pkcs12Attribute att = new Pkcs12Attribute();
            att.setOptional(false);
            att.readFrom(tmp);
            attributes.add(att);
        }
        tmp.close();
    }
}
