package DalmeRa;

/**
 * A primitive ASN.1 type: the element (Asn1Element) with its tag and content bytes.
 */
class TypeBase extends Asn1Element {
}
