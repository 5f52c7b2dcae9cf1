/*
 * Tests the RSA signer, the symmetric cipher streams, the CryptoUtils factories and key-size
 * checks, and the DSA key decoder, mostly by comparing them with the JDK's providers (BouncyCastle
 * for RIPEMD160). One 1024-bit RSA pair is generated lazily and shared through rsaKey; signer
 * copies its numbers into RsaKeyParams and imports them into an RsaSigner. Cipher tests push data
 * through run and compare the result with javax.crypto output or a published IDEA vector. Errors
 * are checked by exception type together with the exact message or error code.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.interfaces.*;
import java.security.spec.*;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

public class CryptoTest {
	private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();
	/**
	 * Generated on first use and reused; the synchronized getter keeps two callers from creating
	 * different pairs.
	 */
	private static KeyPair rsa;

	private static synchronized RSAPrivateCrtKey rsaKey() throws Exception {
		if (rsa == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsa = g.generateKeyPair();
		}
		return (RSAPrivateCrtKey) rsa.getPrivate();
	}

	private static byte[] u(BigInteger b) {
		return CryptoUtils.toUnsignedBytes(b);
	}

	/**
	 * With crt false, only the modulus and both exponents are set, so the signer must work from
	 * the private exponent alone.
	 */
	private static RsaSigner signer(boolean crt) throws Exception {
		RSAPrivateCrtKey k = rsaKey();
		RsaKeyParams p = new RsaKeyParams();
		p.modulus = u(k.getModulus());
		p.publicExponent = u(k.getPublicExponent());
		p.privateExponent = u(k.getPrivateExponent());
		if (crt) {
			p.prime1 = u(k.getPrimeP());
			p.prime2 = u(k.getPrimeQ());
			p.crtCoefficient = u(k.getCrtCoefficient());
		}
		RsaSigner s = new RsaSigner();
		s.importKey(p);
		return s;
	}

	private static boolean jdkVerifies(String alg, PublicKey key, byte[] data, byte[] sig, Provider provider) throws Exception {
		// A null provider uses the JDK's default lookup; RIPEMD160withRSA is given BouncyCastle
		// explicitly.
		Signature v = provider == null ? Signature.getInstance(alg) : Signature.getInstance(alg, provider);
		v.initVerify(key);
		v.update(data);
		return v.verify(sig);
	}

	@Test
	public void rsaSignsWithEachHashAndJdkVerifies() throws Exception {
		RsaSigner s = signer(true);
		// Each name goes to sign as a string and to the JDK as that name plus "withRSA"; the
		// signer's own verify and the JDK must both accept the signature.
		for (String h : new String[] { "MD2", "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "RIPEMD160" }) {
			byte[] sig = s.sign(DATA, h);
			assertTrue(h, s.verify(DATA, HashAlgorithm.fromName(h), sig));
			assertTrue(h, jdkVerifies(h + "withRSA", rsa.getPublic(), DATA, sig, h.equals("RIPEMD160") ? new BouncyCastleProvider() : null));
		}
		// NoHash signs a ready 36-byte MD5+SHA-1 hash without a DigestInfo
		byte[] hash = Arrays.copyOf(DATA, 36);
		byte[] sig = s.sign(hash, new NoHash());
		assertTrue(s.verify(hash, new NoHash(), sig));
		// The JDK's NONEwithRSA also signs the bytes without a DigestInfo, so its check confirms
		// that layout.
		assertTrue(jdkVerifies("NONEwithRSA", rsa.getPublic(), hash, sig, null));
		// the private exponent alone gives the same signature as the CRT parts
		assertArrayEquals(s.sign(DATA, new Sha256Hash()), signer(false).sign(DATA, "SHA-256"));
	}

	@Test
	public void rsaExportAndImport() throws Exception {
		RsaSigner full = signer(true);
		byte[] sig = full.sign(DATA, "SHA256");
		RsaSigner copy = new RsaSigner();
		// exportKey(true) includes the private parts, which lets the copy sign; identical
		// signatures show it holds the same key.
		copy.importKey(full.exportKey(true));
		assertArrayEquals(sig, copy.sign(DATA, "SHA256"));
		// a key without its CRT parts exports them as absent
		RsaSigner bare = new RsaSigner();
		bare.importKey(signer(false).exportKey(true));
		assertArrayEquals(sig, bare.sign(DATA, "SHA256"));
		// a later key without CRT parts leaves none of the earlier key's behind
		RsaKeyParams other = new RsaSigner(true).exportKey(true);
		other.prime1 = other.prime2 = other.exponent1 = other.exponent2 = other.crtCoefficient = null;
		copy.importKey(other);
		assertTrue(copy.verify(DATA, "SHA256", copy.sign(DATA, "SHA256")));
		// prime1 is null after the import, so no CRT part of the first key survived to mix with
		// the new modulus.
		assertNull(copy.exportKey(true).prime1);

		// exportKey(false) leaves the private parts out, so prime1 is null.
		RsaKeyParams pub = full.exportKey(false);
		assertNull(pub.prime1);
		RsaSigner verifier = new RsaSigner();
		verifier.importKey(pub);
		assertTrue(verifier.verify(DATA, "SHA256", sig));
		assertFalse(verifier.verify("other".getBytes(), "SHA256", sig));
		// Flipping one bit of byte 10 must make verification fail.
		sig[10] ^= 1;
		assertFalse(verifier.verify(DATA, "SHA256", sig));
		try {
			// A signer holding only the public key refuses to sign, with this exact message.
			verifier.sign(DATA, "SHA256");
			fail();
		} catch (CryptoException e) {
			assertEquals("RSA parameters not set (private key data missing).", e.getMessage());
		}
	}

	@Test
	public void rsaGeneratesKeyOnFirstExport() throws Exception {
		RsaSigner s = new RsaSigner(true);
		RsaKeyParams p = s.exportKey(true);
		// The exported bytes are read as positive magnitudes (signum 1) to rebuild a JDK public
		// key.
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
			new RSAPublicKeySpec(new BigInteger(1, p.modulus), new BigInteger(1, p.publicExponent)));
		// With no key imported, the generated modulus is 1024 bits.
		assertEquals(1024, ((RSAPublicKey) key).getModulus().bitLength());
		assertTrue(jdkVerifies("SHA1withRSA", key, DATA, s.sign(DATA, "SHA1"), null));
	}

	@Test
	public void rsaErrors() throws Exception {
		RsaSigner s = signer(true);
		try {
			s.sign(DATA, "SHA3");
			fail();
		} catch (CryptoException e) {
			assertEquals("Unsupported hash algorithm: SHA3.", e.getMessage());
		}
		try {
			// The null check names the halg argument at the end of its message.
			s.verify(DATA, null, new byte[128]);
			fail();
		} catch (NullArgumentException e) {
			assertTrue(e.getMessage().endsWith("halg"));
		}
		// with generation enabled a key of a size outside 384..4096 is refused, and none is kept
		RsaKeyParams small = new RsaKeyParams();
		// 2^255 + 1 is a 256-bit modulus, below the 384-bit minimum in the message.
		small.modulus = u(BigInteger.ONE.shiftLeft(255).add(BigInteger.ONE));
		small.publicExponent = new byte[] { 3 };
		RsaSigner gen = new RsaSigner(true);
		try {
			gen.importKey(small);
			fail();
		} catch (CryptoException e) {
			assertEquals("Invalid key size: must be a multiple of 8 bits between 384 and 4096.", e.getMessage());
		}
		// After the refused import the signer still generates its own 1024-bit key, so the bad key
		// was not kept.
		assertEquals(1024, new BigInteger(1, gen.exportKey(false).modulus).bitLength());
	}

	@Test
	public void cryptoUtilsCreatesByName() throws Exception {
		SymmetricCipher c = CryptoUtils.createSymmetricCipher("AES256-CBC");
		CryptoUtils.setIvSize(c, 16);
		CryptoUtils.setMacSize(c, 128);
		CryptoUtils.setKeySize(c, 192);
		// 32 bytes is 256 bits, inside the allowed range.
		CryptoUtils.setKeyBytes(c, new byte[32]);
		try {
			// 20 bytes is 160 bits: between 128 and 256, but not a multiple of 64.
			CryptoUtils.setKeyBytes(c, new byte[20]);
			fail();
		} catch (CryptoException e) {
			assertEquals("Invalid key size: must be a multiple of 64 bits between 128 and 256.", e.getMessage());
		}
		// A lowercase name is accepted, and 128 bits is a valid key size for it.
		CryptoUtils.setKeySize(CryptoUtils.createSymmetricCipher("3des-ede-cbc"), 128);
		try {
			CryptoUtils.createSymmetricCipher("serpent");
			fail();
		} catch (CryptoException e) {
			assertEquals("Symmetric algorithm \"serpent\" is not supported.", e.getMessage());
		}

		// 32 hex digits give 16 bytes, that is 128 bits, and byte 15 is 0f = 15.
		KeyParameters p = CryptoUtils.createKeyParameters("000102030405060708090a0b0c0d0e0f");
		assertEquals(128, CryptoUtils.getParameterSize(p));
		assertEquals(15, CryptoUtils.getParameterBytes(p)[15]);
		// An unknown random source name yields null, not an exception.
		assertNull(CryptoUtils.tryCreateRandomSource("NoSuchRandom"));
		// 32 zero bytes from a working random source is practically impossible, so equality would
		// mean no randomness.
		assertFalse(Arrays.equals(new byte[32], CryptoUtils.generateRandomBytes(32)));

		Signer signer = CryptoUtils.createSigner("SHA256withRSA");
		// The PKCS#8 private encoding and the X.509 public encoding are both accepted as key
		// bytes; three arbitrary bytes are refused with a CryptoException.
		CryptoUtils.setSignerKey(signer, rsaKey().getEncoded());
		CryptoUtils.setSignerKey(signer, rsa.getPublic().getEncoded());
		try {
			CryptoUtils.setSignerKey(signer, new byte[] { 1, 2, 3 });
			fail();
		} catch (CryptoException e) {
		}
	}

	@Test
	public void keySizeRanges() {
		// The ranges are 40..128 in steps of 8 and 192..256 in steps of 64: 44 is off-step, 160
		// falls in the gap and 320 lies above both.
		KeySizeRange[] r = { new KeySizeRange(40, 128, 8), new KeySizeRange(192, 256, 64) };
		assertTrue(CryptoUtils.isValidKeySize(r, 40));
		assertTrue(CryptoUtils.isValidKeySize(r, 128));
		assertTrue(CryptoUtils.isValidKeySize(r, 256));
		assertFalse(CryptoUtils.isValidKeySize(r, 44));
		assertFalse(CryptoUtils.isValidKeySize(r, 160));
		assertFalse(CryptoUtils.isValidKeySize(r, 320));
		try {
			// Here the message gives a step of 8 and spans 40 to 256.
			CryptoUtils.throwInvalidKeySize(r);
			fail();
		} catch (CryptoException e) {
			assertEquals("Invalid key size: must be a multiple of 8 bits between 40 and 256.", e.getMessage());
		}
	}

	/** Feeds the data in two pieces that cut a block. */
	private static byte[] run(CipherStream s, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(s.update(data, 0, 5));
		out.writeBytes(s.update(data, 5, data.length - 5));
		// doFinal returns what remains, including the padded last block, so the three outputs
		// together equal the JDK's one-shot result.
		out.writeBytes(s.doFinal());
		return out.toByteArray();
	}

	@Test
	public void desStreamsAgreeWithJdk() throws Exception {
		byte[] key = "8bytekey".getBytes(), iv = "initvect".getBytes();
		Cipher jdk = Cipher.getInstance("DES/CBC/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
		// DATA is 43 bytes, so PKCS5 padding makes 48 bytes of ciphertext.
		byte[] expected = jdk.doFinal(DATA);
		// The two encrypting streams must match the JDK byte for byte; the two below decrypt that
		// ciphertext back to DATA.
		assertArrayEquals(expected, run(new CipherStreamBlock(key, iv, 0, 3), DATA));
		assertArrayEquals(expected, run(new CbcCipherStream(key, iv, 0, 4), DATA));
		assertArrayEquals(DATA, run(new CipherStreamBlock(key, iv, 0, 1), expected));
		assertArrayEquals(DATA, run(new CbcCipherStream(key, iv, 0, 2), expected));
	}

	@Test
	public void decryptRefusesBadData() {
		byte[] key = "8bytekey".getBytes(), iv = "initvect".getBytes();
		// not whole blocks, and blocks whose padding is wrong
		for (byte[] bad : new byte[][] { new byte[12], Arrays.copyOf(DATA, 40) }) {
			try {
				run(new CbcCipherStream(key, iv, 0, 1), bad);
				fail();
			} catch (CryptoException e) {
			}
		}
	}

	@Test
	public void ideaStream() {
		byte[] key = HexFormat.of().parseHex("00010002000300040005000600070008"), iv = new byte[8];
		// one block in CBC from a zero IV is the plain IDEA block: the published test vector
		byte[] block = run(new BlockCipherStream(key, iv, 0, 3), HexFormat.of().parseHex("0000000100020003"));
		// An 8-byte input gains a whole padding block, so only the first 8 output bytes are
		// compared with the vector.
		assertEquals("11fbed2b01986de5", HexFormat.of().formatHex(block, 0, 8));
		// DATA is encrypted and then decrypted back with the same key and zero IV.
		byte[] enc = run(new BlockCipherStream(key, iv, 0, 4), DATA);
		assertArrayEquals(DATA, run(new BlockCipherStream(key, iv, 0, 1), enc));
	}

	@Test
	public void dsaKeyDecoder() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
		g.initialize(1024);
		DSAPrivateKey k = (DSAPrivateKey) g.generateKeyPair().getPrivate();
		DSAParams d = k.getParams();
		// the JDK's X.509 layout { AlgorithmIdentifier { dsa, { p, q, g } }, BIT STRING { x } }
		byte[] der = KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(k.getX(), d.getP(), d.getQ(), d.getG())).getEncoded();
		DsaKeyDecoder key = new DsaKeyDecoder(der, null);
		assertEquals(d.getP(), key.p);
		assertEquals(d.getQ(), key.q);
		assertEquals(d.getG(), key.g);
		assertEquals(k.getX(), key.keyValue);
		// the bare layout { p, q, g, x }
		AsnStream bare = new AsnStream();
		// Writing four INTEGER elements and then writeTag(0x30) yields the bare form that the
		// decoder accepts.
		for (BigInteger v : new BigInteger[] { d.getP(), d.getQ(), d.getG(), k.getX() })
			bare.writeElement(v.toByteArray(), 2);
		bare.writeTag(0x30);
		// A password is passed for the bare layout, and x is still read back unchanged.
		assertEquals(k.getX(), new DsaKeyDecoder(bare.toByteArray(), "pw").keyValue);
		try {
			// A 3-byte SEQUENCE whose content is not the expected elements is refused with error
			// code 280.
			new DsaKeyDecoder(new byte[] { 0x30, 3, 1, 2, 3 }, null);
			fail();
		} catch (KeyDecodeException e) {
			assertEquals(280, e.getErrorCode());
		}
	}
}
