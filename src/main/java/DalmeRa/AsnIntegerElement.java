package DalmeRa;

import java.math.BigInteger;

/**
 * An ASN.1 INTEGER; 0 unless set.
 */
class AsnIntegerElement extends Asn1Element {
	AsnIntegerElement() {
		this(BigInteger.ZERO);
	}

	AsnIntegerElement(BigInteger number) {
		tag = 2;
		value = number.toByteArray();
	}
}
