package DalmeRa;

/**
 * An element held by a ValidatorBase.
 */
class ValidatorItem extends Asn1Element {
}
