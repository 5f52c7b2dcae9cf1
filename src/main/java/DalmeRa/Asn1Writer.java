package DalmeRa;

/**
 * The DER stream as the sequences of OtherPrimeInfo write it (writeTag, append, toByteArray).
 */
class Asn1Writer extends AsnStream {
}
