/*
 * Signs and verifies data with RSA, wrapping a hash in PKCS #1 style block padding. Key material
 * lives in BigInteger fields filled by importKey, or by generateKeys, which exportKey runs when no
 * modulus is set; sign and verify need one of these first. sign hashes the data and builds a block
 * of 00 01, a run of FF, 00, the hash algorithm's prefix and the hash. It then applies the private
 * operation, using the CRT values when all are present. verify applies the public operation to the
 * signature and compares the recovered block byte by byte.
 */
package DalmeRa;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class RsaSigner extends AbstractRsa {
    private static final byte[] emptySha1Hash = {
	(byte) 0xda, 0x39, (byte) 0xa3, (byte) 0xee,
	0x5e, 0x6b, 0x4b, 0x0d,
	0x32, 0x55, (byte) 0xbf, (byte) 0xef,
	(byte) 0x95, 0x60, 0x18, (byte) 0x90,
	(byte) 0xaf, (byte) 0xd8, 0x07, 0x09
    };

    private static final byte[] md2DigestInfo = {
	0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86,
	0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x02, 0x05, 0x00,
	0x04, 0x10
    };

    private static final byte[] md5DigestInfo = {
	0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86,
	0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00,
	0x04, 0x10
    };

    private static final byte[] sha1DigestInfo = {
	0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
	0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14
    };

    private static final byte[] sha256DigestInfo = {
	0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86,
	0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05,
	0x00, 0x04, 0x20
    };

    private static final byte[] sha384DigestInfo = {
	0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86,
	0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02, 0x05,
	0x00, 0x04, 0x30
    };

    private static final byte[] sha512DigestInfo = {
	0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86,
	0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03, 0x05,
	0x00, 0x04, 0x40
    };

    private static final byte[] sha224DigestInfo = {
	0x30, 0x2d, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86,
	0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x04, 0x05,
	0x00, 0x04, 0x1c
    };

    private static final byte[] ripemd160DigestInfo = {
	0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x24,
	0x03, 0x02, 0x01, 0x05, 0x00, 0x04, 0x14
    };

    /**
     * encodePadding and verifyPadding compare against this array by reference to choose the layout
     * that writes no prefix bytes.
     */
    private static final byte[] noHashPrefix = { 0x24 };

    private BigInteger modulus = null;

    private BigInteger publicExponent = null;

    private BigInteger privateExponent = null;

    private BigInteger prime1 = null;

    private BigInteger prime2 = null;

    private BigInteger crtCoefficient = null;

    private BigInteger exponent1 = null;

    private BigInteger exponent2 = null;

    /**
     * Only importKey consults this: when it is true, a modulus size outside keySizes is rejected.
     */
    private boolean keyGenerationEnabled = false;

    /**
     * encodePadding and verifyPadding read the last byte of the returned table as the required
     * hash length.
     */
    private static byte[] getDigestInfo(HashAlgorithm hash) throws CryptoException {
	if (hash instanceof Md5Hash)
	    return md5DigestInfo;
	else if (hash instanceof Md2Hash)
	    return md2DigestInfo;
	else if (hash instanceof Sha1Hash)
	    return sha1DigestInfo;
	else if (hash instanceof Sha224Hash)
	    return sha224DigestInfo;
	else if (hash instanceof Sha256Hash)
	    return sha256DigestInfo;
	else if (hash instanceof Sha384Hash)
	    return sha384DigestInfo;
	else if (hash instanceof Sha512Hash)
	    return sha512DigestInfo;
	else if (hash instanceof NoHash)
	    return noHashPrefix;
	else if (hash instanceof Ripemd160Hash)
	    return ripemd160DigestInfo;
	else
	    throw new CryptoException("Unsupported hash.");
    }

    /**
     * A String goes through HashAlgorithm.fromName; null throws NullArgumentException, and any
     * type other than String or HashAlgorithm throws IllegalArgumentException.
     */
    private static HashAlgorithm resolveHash(Object algorithm) throws CryptoException {
	HashAlgorithm hash;

	if (algorithm == null) {
	    throw new NullArgumentException("halg");
	} else if (algorithm instanceof String) {
	    hash = HashAlgorithm.fromName((String) algorithm);
	} else if (algorithm instanceof HashAlgorithm) {
	    hash = (HashAlgorithm) algorithm;
	} else {
	    throw new IllegalArgumentException("RSA requires a hash.");
	}

	return hash;
    }

    public RsaSigner() {
	this(false);
    }

    public RsaSigner(boolean enableKeyGeneration) {
	keyGenerationEnabled = enableKeyGeneration;
	keySizes = new KeySizeRange[] { new KeySizeRange(384, 4096, 8) };
	// generateKeys aims for this size until importKey replaces it with the imported modulus's bit
	// length.
	keySize = 1024;
    }

    private byte[] encryptPublic(byte[] data) throws CryptoException {
	if (modulus == null || publicExponent == null)
	    throw new CryptoException("RSA parameters not set (public key data missing).");

	// Signum 1 reads the bytes as an unsigned big-endian number, so a first byte of 0x80 or more
	// is not taken as negative.
	BigInteger input = new BigInteger(1, data);
	BigInteger output = input.modPow(publicExponent, modulus);
	byte[] outputBytes = KeyUtils.toUnsignedBytes(output);

	if (outputBytes.length < (keySize / 8)) {
	    byte[] tempBuffer = new byte[keySize / 8];
	    System.arraycopy(outputBytes, 0, tempBuffer, 1, outputBytes.length);
	    outputBytes = tempBuffer;
	}

	return outputBytes;
    }

    private byte[] decryptPrivate(byte[] data) throws CryptoException {
	// Passes when either d with the modulus or both primes with the coefficient are present; the
	// CRT branch below also needs exponent1 and exponent2.
	if ((privateExponent == null || modulus == null) && (prime1 == null || prime2 == null || crtCoefficient == null))
	    throw new CryptoException("RSA parameters not set (private key data missing).");

	BigInteger input = new BigInteger(1, data);
	BigInteger output = null;
	byte[] outputBytes;

	if ((exponent1 != null) && (exponent2 != null) && (prime1 != null) && (prime2 != null) && (crtCoefficient != null)) {
	    // This is the CRT form: m2 + q * ((m1 - m2) * qInv mod p). difference may be negative, and
	    // BigInteger.mod brings it back into range. It relies on crtCoefficient being prime2's
	    // inverse mod prime1.
	    BigInteger part1 = input.modPow(exponent1, prime1);
	    BigInteger part2 = input.modPow(exponent2, prime2);
	    BigInteger difference = part1.subtract(part2);
	    BigInteger product = difference.multiply(crtCoefficient);
	    BigInteger h = product.mod(prime1);

	    // With p=11, q=3, dP=7, dQ=1, qInv=4 and input 2: part1=7, part2=2, h=(5*4) mod 11=9,
	    // output=2+3*9=29, the same as 2^7 mod 33.
	    output = part2.add(prime2.multiply(h));
	    outputBytes = output.toByteArray();
	} else if ((privateExponent != null) && (modulus != null)) {
	    output = input.modPow(privateExponent, modulus);
	    outputBytes = output.toByteArray();
	} else {
	    throw new CryptoException("RSA parameters not set (private key data missing).");
	}

	// Strip pad byte
	if (outputBytes[0] == 0) {
	    // toByteArray is two's complement and prepends a zero byte when the top bit is set, so 255
	    // gives {0x00, 0xff}; encodePadding right-aligns the result to the modulus length
	    // afterwards.
	    byte[] tempBuffer = new byte[outputBytes.length - 1];
	    System.arraycopy(outputBytes, 1, tempBuffer, 0, tempBuffer.length);
	    outputBytes = tempBuffer;
	}

	return outputBytes;
    }


    public RsaKeyParams exportKey(boolean includePrivate) throws CryptoException {
	// Exporting with no key loaded first generates a new key of keySize bits.
	if (modulus == null) generateKeys();

	RsaKeyParams keyParams = new RsaKeyParams();

	keyParams.modulus = KeyUtils.toUnsignedBytes(modulus);
	keyParams.publicExponent = KeyUtils.toUnsignedBytes(publicExponent);

	if (includePrivate) {
	    keyParams.prime1 = KeyUtils.toUnsignedBytes(prime1);
	    keyParams.prime2 = KeyUtils.toUnsignedBytes(prime2);
	    keyParams.exponent1 = KeyUtils.toUnsignedBytes(exponent1);
	    keyParams.exponent2 = KeyUtils.toUnsignedBytes(exponent2);
	    keyParams.crtCoefficient = KeyUtils.toUnsignedBytes(crtCoefficient);
	    keyParams.privateExponent = KeyUtils.toUnsignedBytes(privateExponent);
	}

	return keyParams;
    }

    public void importKey(RsaKeyParams keyParams) throws CryptoException {
	BigInteger modulus = null;
	BigInteger exponent = null;
	BigInteger d = null;

	// A missing or zero modulus and a zero exponent are rejected before any field changes, so a
	// failed check leaves the previous key in place.
	if (keyParams.modulus == null) throw new CryptoException("Missing RSA parameter: Modulus.");
	modulus = new BigInteger(1, keyParams.modulus);
	if (modulus.equals(BigInteger.ZERO)) throw new CryptoException("Invalid RSA parameter: Modulus cannot be zero.");

	if ((keyParams.publicExponent == null) && (keyParams.privateExponent == null)) throw new CryptoException("Missing RSA parameters: Public or Private exponent must be present.");

	if (keyParams.publicExponent != null) {
	    exponent = new BigInteger(1, keyParams.publicExponent);
	    if (exponent.equals(BigInteger.ZERO)) throw new CryptoException("Invalid RSA parameter: Exponent cannot be zero.");
	}

	if (keyParams.privateExponent != null) {
	    d = new BigInteger(1, keyParams.privateExponent);
	    if (d.equals(BigInteger.ZERO)) throw new CryptoException("Invalid RSA paramete: D cannot be zero.");
	}

	if (keyGenerationEnabled && (!KeyUtils.isValidKeySize(keySizes, modulus.bitLength())))
	    KeyUtils.throwInvalidKeySize(keySizes);

	keySize = modulus.bitLength();
	this.modulus = modulus;
	this.publicExponent = exponent;
	this.privateExponent = d;
	// Clearing the CRT fields first keeps values from a previous key from mixing with the new
	// modulus; empty arrays count as absent below.
	this.prime1 = this.prime2 = this.exponent1 = this.exponent2 = this.crtCoefficient = null;

	if ((keyParams.prime1 != null) && (keyParams.prime1.length > 0))
	    this.prime1 = new BigInteger(1, keyParams.prime1);

	if ((keyParams.prime2 != null) && (keyParams.prime2.length > 0))
	    this.prime2 = new BigInteger(1, keyParams.prime2);

	// Missing CRT values are derived from d and the primes: with p=11, q=3 and d=7, exponent1 = 7
	// mod 10 = 7, exponent2 = 7 mod 2 = 1, and crtCoefficient = 3^-1 mod 11 = 4, since 3*4 = 12 ≡
	// 1.
	if ((keyParams.exponent1 != null) && (keyParams.exponent1.length > 0))
	    this.exponent1 = new BigInteger(1, keyParams.exponent1);
	else if (this.privateExponent != null && this.prime1 != null)
	    this.exponent1 = this.privateExponent.mod(this.prime1.subtract(BigInteger.ONE));

	if ((keyParams.exponent2 != null) && (keyParams.exponent2.length > 0))
	    this.exponent2 = new BigInteger(1, keyParams.exponent2);
	else if (this.privateExponent != null && this.prime2 != null)
	    this.exponent2 = this.privateExponent.mod(this.prime2.subtract(BigInteger.ONE));

	if ((keyParams.crtCoefficient != null) && (keyParams.crtCoefficient.length > 0))
	    this.crtCoefficient = new BigInteger(1, keyParams.crtCoefficient);
	else if (this.prime1 != null && this.prime2 != null)
	    this.crtCoefficient = this.prime2.modInverse(this.prime1);
    }

    private byte[] encodePadding(byte[] hash, byte[] digestInfo) throws CryptoException {
	if (hash == null)
	    throw new NullArgumentException("rgbHash");
	// The modulus must also leave room for the prefix, the hash and 11 bytes of fixed padding.
	if (hash.length != digestInfo[digestInfo.length - 1])
	    throw new CryptoException("Hash size invalid.");
	if (modulus == null)
	    throw new CryptoException("RSA parameters not set.");

	// Rounds the bit length up to whole bytes: 1024 bits give 128 and 1025 give 129.
	int modulusSize = (modulus.bitLength() + 7) / 8;
	if (modulusSize < (digestInfo.length + hash.length + 11))
	    throw new CryptoException("RSA key too short to sign message.");

	byte[] padding = new byte[modulusSize];

	// Add padding bytes for PKCS #1
	padding[1] = 0x01;

	if (digestInfo != noHashPrefix) {
	    // The zero before the prefix at index-1 comes from the zero-filled array. With 128 bytes,
	    // a 15-byte prefix and a 20-byte hash, index is 93: FF fills bytes 2 to 91, byte 92 stays
	    // 0, the prefix takes 93 to 107 and the hash 108 to 127.
	    int index = modulusSize - digestInfo.length - hash.length;
	    for (int i = 2; i < index - 1; i++)
		padding[i] = (byte) 0xff;

	    System.arraycopy(digestInfo, 0, padding, index, digestInfo.length);
	    System.arraycopy(hash, 0, padding, index + digestInfo.length, hash.length);
	} else {
	    // Without a prefix, FF runs from byte 2 to index+1, byte index+2 stays 0, and the hash
	    // starting at index+3 fills exactly the last hash.length bytes.
	    int index = modulusSize - hash.length - 3;
	    for (int i = 2; i < index + 2; i++)
		padding[i] = (byte) 0xff;

	    System.arraycopy(hash, 0, padding, index + 3, hash.length);
	}

	// Apply the private key operation
	byte[] signature = decryptPrivate(padding);

	// Pad to keysize so signature dimensions are within spec
	if (signature.length < modulusSize) {
	    byte[] output = new byte[modulusSize];
	    // Zeros on the left keep the number unchanged while making every signature exactly
	    // modulusSize bytes long.
	    System.arraycopy(signature, 0, output, modulusSize - signature.length, signature.length);
	    signature = output;
	}

	return signature;
    }

    /**
     * Signing never generates a key; with no modulus set, encodePadding throws.
     */
    public byte[] sign(byte[] data, Object hashAlgorithm) throws CryptoException {
	HashAlgorithm hash = resolveHash(hashAlgorithm);
	return encodePadding(hash.computeHash(data), getDigestInfo(hash));
    }

    private boolean verifyPadding(byte[] hash, byte[] digestInfo, byte[] signature) throws CryptoException {
	if (hash == null)
	    throw new NullArgumentException("rgbHash");
	if (signature == null)
	    throw new NullArgumentException("rgbSignature");
	if (hash.length != digestInfo[digestInfo.length - 1])
	    throw new CryptoException("Invalid hash size.");
	if (modulus == null)
	    throw new CryptoException("RSA parameters not set.");

	int modulusSize = (modulus.bitLength() + 7) / 8;
	if (modulusSize < (digestInfo.length + hash.length + 11))
	    throw new CryptoException("RSA key too short to decrypt message.");

	byte[] padding = encryptPublic(signature);

	// Pad to keysize so signature dimensions are within spec
	if (padding.length < modulusSize) {
	    byte[] output = new byte[modulusSize];
	    System.arraycopy(padding, 0, output, modulusSize - padding.length, padding.length);
	    padding = output;
	}

	// A malformed block returns false rather than throwing; exceptions here come only from the
	// argument and key checks.
	if ((padding[0] != 0) || (padding[1] != 1))
	    return false;

	// index lands just past the FF run. With a prefix it points at the zero separator; without one
	// it points at one last FF followed by the zero, matching the layouts encodePadding writes.
	int index = modulusSize - digestInfo.length - hash.length - 1;
	for (int i = 2; i < index; i++)
	    if (padding[i] != (byte) 0xff)
		return false;

	if (digestInfo != noHashPrefix) {
	    if (padding[index++] != 0)
		return false;

	    for (int i = 0; i < digestInfo.length; i++) {
		if (padding[index++] != digestInfo[i])
		    return false;
	    }
	} else {
	    if (padding[index++] != (byte) 0xff)
		return false;

	    if (padding[index++] != 0)
		return false;
	}

	for (int i = 0; i < hash.length; i++) {
	    if (padding[index++] != hash[i])
		return false;
	}

	return true;
    }

    public boolean verify(byte[] data, Object hashAlgorithm, byte[] signature) throws CryptoException {
	HashAlgorithm hash = resolveHash(hashAlgorithm);
	return verifyPadding(hash.computeHash(data), getDigestInfo(hash), signature);
    }

    private void generateKeys() throws CryptoException {
	BigInteger pMinusOne, qMinusOne, phi, tmp;
	// Each prime has half of keySize bits and certainty 100, so the chance that one is composite
	// is at most 2^-100.
	publicExponent = new BigInteger("65537");

	Random random = new SecureRandom();

	do {
	    prime1 = new BigInteger(keySize / 2, 100, random);
	    prime2 = new BigInteger(keySize / 2, 100, random);

	    // Swapping keeps prime1 the larger, and the loop repeats because two 512-bit primes can
	    // give a 1023-bit product.
	    if (prime1.compareTo(prime2) < 0) {
		tmp = prime1;
		prime1 = prime2;
		prime2 = tmp;
	    }

	    modulus = prime1.multiply(prime2);
	} while(modulus.bitLength() != keySize);

	pMinusOne = prime1.subtract(BigInteger.ONE);
	qMinusOne = prime2.subtract(BigInteger.ONE);
	phi = pMinusOne.multiply(qMinusOne);
	privateExponent = publicExponent.modInverse(phi);
	// Since phi is a multiple of p-1, e^-1 mod (p-1) equals d mod (p-1), matching importKey's
	// derivation. If 65537 shares a factor with p-1 or q-1, modInverse throws ArithmeticException,
	// which propagates.
	exponent1 = publicExponent.modInverse(pMinusOne);
	exponent2 = publicExponent.modInverse(qMinusOne);
	crtCoefficient = prime2.modInverse(prime1);

	// The whole key is regenerated until d fills keySize/8 bytes; for 1024 bits, d must have 1017
	// to 1024 bits.
	int length = (privateExponent.bitLength() + 7) / 8;
	if (length != keySize / 8)
	    generateKeys();
    }
}
