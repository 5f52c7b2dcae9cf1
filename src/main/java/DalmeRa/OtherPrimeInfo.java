/*
 * Holds one OtherPrimeInfo entry as three integers and converts it to and from ASN.1. encode
 * writes each as an INTEGER (tag 2) into a scratch stream and wraps them in the SEQUENCE tag, and
 * decode reads them back in the same order.
 */
package DalmeRa;

import java.math.BigInteger;

/**
 * OtherPrimeInfo of a multi-prime RSA key (PKCS #1): SEQUENCE { prime, exponent, coefficient }.
 */
class OtherPrimeInfo extends Asn1Element {
	BigInteger prime = BigInteger.ZERO;
	BigInteger exponent = BigInteger.ZERO;
	BigInteger coefficient = BigInteger.ZERO;

	OtherPrimeInfo() {
		tag = 0x30;
	}

	OtherPrimeInfo(BigInteger prime, BigInteger exponent, BigInteger coefficient) {
		this();
		this.prime = prime;
		this.exponent = exponent;
		this.coefficient = coefficient;
	}

	@Override
	public void encode(AsnStream out) throws ParseException {
		AsnStream temp = new AsnStream();
		// BigInteger.toByteArray gives the two's-complement bytes an ASN.1 INTEGER needs, adding a
		// leading zero byte when the top bit is set.
		temp.writeElement(prime.toByteArray(), 2);
		temp.writeElement(exponent.toByteArray(), 2);
		temp.writeElement(coefficient.toByteArray(), 2);
		temp.writeTag(tag);
		out.append(temp.toByteArray());
	}

	@Override
	public void decode(AsnStream in) throws ParseException {
		AsnStream nested = in.readNested();
		checkTag(nested.tag);
		prime = new BigInteger(nested.readContent(2));
		exponent = new BigInteger(nested.readContent(2));
		coefficient = new BigInteger(nested.readContent(2));
		nested.finish();
	}
}
