/*
 * Round-trips each ASN.1 element type through its encoder and decoder and checks the DER bytes
 * against fixed hex strings or against the JDK's own X.500 encoding. Each test then feeds a wrong
 * tag, truncated data or a member of the wrong class and expects a refusal through assertRefused.
 * Several buffer classes serve as encode targets and decode sources, and a test may write with one
 * and read with another.
 */
package DalmeRa;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HexFormat;
import javax.security.auth.x500.X500Principal;
import org.junit.Test;

public class Asn1Test {
	private static String hex(byte[] b) {
		return HexFormat.of().formatHex(b);
	}

	private static byte[] bytes(String h) {
		return HexFormat.of().parseHex(h);
	}

	/**
	 * Passes only when the action throws a CodedException carrying code 222. Any other exception
	 * propagates and fails the test, and a normal return fails with "not refused".
	 */
	private static void assertRefused(Runnable r) {
		try {
			r.run();
			fail("not refused");
		} catch (CodedException e) {
			assertEquals(222, e.getErrorCode());
		}
	}

	@Test
	public void utf8String() {
		Asn1Buffer out = new Asn1Buffer();
		new Utf8StringElement("Zoë".getBytes(UTF_8)).encode(out);
		// 0c is the UTF8String tag and 04 the length: "Zoë" is four UTF-8 bytes because ë takes
		// two (c3 ab).
		assertEquals("0c045a6fc3ab", hex(out.toByteArray()));
		Utf8StringElement back = new Utf8StringElement();
		back.decode(new Asn1Buffer(out.toByteArray()));
		assertEquals("Zoë", new String(back.content, UTF_8));
		// Tag 13 in place of 0c must be refused, not read as text.
		assertRefused(() -> new Utf8StringElement().decode(new AsnStream(bytes("130141"))));
	}

	@Test
	public void longLengthsAndTruncatedData() {
		byte[] text = new byte[200];
		Arrays.fill(text, (byte) 'a');
		AsnStream out = new AsnStream();
		new Utf8StringElement(text).encode(out);
		byte[] der = out.toByteArray();
		// 200 bytes no longer fit the short length form: 81 says one length byte follows, and c8
		// is 200.
		assertEquals("0c81c8", hex(Arrays.copyOf(der, 3)));
		Utf8StringElement back = new Utf8StringElement();
		back.decode(new AsnStream(der));
		assertArrayEquals(text, back.content);
		// The header still announces 200 content bytes but only 97 remain after the 3-byte header,
		// so decoding must refuse rather than return short content.
		assertRefused(() -> new Utf8StringElement().decode(new AsnStream(Arrays.copyOf(der, 100))));
	}

	@Test
	public void pkcs12AttributeSetAndValues() {
		Pkcs12Attribute localKeyId = new Pkcs12Attribute("1.2.840.113549.1.9.21");
		Attribute id = new Attribute();
		id.setTag(4);
		id.value = bytes("01020304");
		localKeyId.values.addValue(id);
		Pkcs12AttributeSet set = new Pkcs12AttributeSet();
		set.addAttribute(localKeyId);
		Asn1Buffer out = new Asn1Buffer();
		set.writeTo(out);
		// The outer SET of 0x15 = 21 bytes holds one SEQUENCE of 19: the 11-byte OID element, then
		// a SET of 6 holding the OCTET STRING 01020304.
		String der = "3115" + "3013" + "06092a864886f70d010915" + "3106" + "040401020304";
		assertEquals(der, hex(out.toByteArray()));

		Pkcs12AttributeSet back = new Pkcs12AttributeSet();
		back.readFrom(new Asn1Buffer(bytes(der)));
		Pkcs12Attribute read = (Pkcs12Attribute) back.attributes.get(0);
		assertEquals("1.2.840.113549.1.9.21", read.id);
		Attribute value = (Attribute) read.values.values.get(0);
		assertEquals(4, value.tag);
		assertEquals("01020304", hex(value.value));
		// Re-encoding what was read must reproduce the same bytes.
		Asn1Buffer again = new Asn1Buffer();
		back.writeTo(again);
		assertEquals(der, hex(again.toByteArray()));

		// a SEQUENCE where the SET belongs, and members of the wrong type
		assertRefused(() -> new Pkcs12AttributeSet().readFrom(new Asn1Buffer(bytes("3000"))));
		// A String and a bare Attribute are not valid members of these lists, so encoding is
		// refused rather than skipping them.
		localKeyId.values.values.add("text");
		assertRefused(() -> localKeyId.values.encode(new Asn1Buffer()));
		set.attributes.add(new Attribute());
		assertRefused(() -> set.writeTo(new Asn1Buffer()));
	}

	@Test
	public void otherPrimeInfoSequence() {
		OtherPrimeInfoSequence seq = new OtherPrimeInfoSequence();
		seq.items.add(new OtherPrimeInfo(BigInteger.valueOf(3), BigInteger.valueOf(5), BigInteger.valueOf(200)));
		Asn1Writer out = new Asn1Writer();
		seq.encode(out);
		// 200 is c8, whose top bit would read as negative, so its INTEGER gets a leading 00 and
		// length 2. The inner SEQUENCE is 3+3+4 = 10 bytes, and the outer one is 12.
		assertEquals("300c300a020103020105020200c8", hex(out.toByteArray()));
		OtherPrimeInfoSequence back = new OtherPrimeInfoSequence();
		back.decode(new AsnStream(out.toByteArray()));
		assertEquals(BigInteger.valueOf(200), ((OtherPrimeInfo) back.items.get(0)).coefficient);
		seq.items.add(new Attribute());
		assertRefused(() -> seq.encode(new Asn1Writer()));
	}

	@Test
	public void rdnAgreesWithJdk() {
		byte[] jdk = new X500Principal("CN=Tést").getEncoded();
		RdnSequenceValidator rdn = new RdnSequenceValidator();
		rdn.items.add(new RdnEntry("2.5.4.3", new Utf8StringElement("Tést".getBytes(UTF_8))));
		DerWriter out = new DerWriter();
		rdn.validate(out);
		// Dropping the JDK's first two bytes, the outer SEQUENCE tag and its one-byte length,
		// leaves exactly the bytes that validate writes.
		assertArrayEquals(Arrays.copyOfRange(jdk, 2, jdk.length), out.toBytes());

		RdnSequenceValidator back = new RdnSequenceValidator();
		back.decode(new AsnStream(out.toBytes()));
		RdnEntry entry = (RdnEntry) back.items.get(0);
		assertEquals("2.5.4.3", entry.type);
		assertEquals(12, entry.entryValue.tag);
		assertEquals("Tést", new String(entry.entryValue.value, UTF_8));
		// An OtherPrimeInfo is not an RdnEntry, so validate refuses it.
		rdn.items.add(new OtherPrimeInfo());
		assertRefused(() -> rdn.validate(new DerWriter()));
	}

	@Test
	public void taggedSequence() {
		TaggedSequence seq = new TaggedSequence(new EncodedContent(4, bytes("cafe")));
		seq.algorithmElement.algorithm = "1.2.840.113549.1.1.1";
		AsnOutputBuffer out = new AsnOutputBuffer();
		seq.encodeTo(out);
		// A SEQUENCE of 24 bytes: INTEGER 0, an AlgorithmIdentifier holding the OID and NULL, then
		// a constructed [0] (a0) wrapping the OCTET STRING cafe.
		String der = "3018" + "020100" + "300d06092a864886f70d0101010500" + "a0040402cafe";
		assertEquals(der, hex(out.toByteArray()));

		TaggedSequence back = new TaggedSequence(new EncodedContent());
		// parse returns the number of bytes consumed: 2 header bytes plus 24 content bytes.
		assertEquals(26, back.parse(bytes(der), 0));
		assertTrue(back.valid);
		assertEquals("1.2.840.113549.1.1.1", back.algorithmElement.algorithm);
		assertEquals(4, back.dataElement.content.tag);
		assertEquals("cafe", hex(back.dataElement.content.value));
		// the implicit form expects [0] primitive, not the constructed [0] found here
		TaggedSequence implicit = new TaggedSequence();
		// The no-argument form returns 0 consumed and marks itself invalid instead of throwing,
		// while decode on the same bytes throws.
		assertEquals(0, implicit.parse(bytes(der), 0));
		assertFalse(implicit.valid);
		assertRefused(() -> implicit.decode(new AsnStream(bytes(der))));
	}

	@Test
	public void integerTypeBase() {
		IntegerTypeBase t = new IntegerTypeBase();
		t.value = "abc".getBytes(UTF_8);
		AsnStream out = new AsnStream();
		t.encode(out);
		// The raw bytes are written under tag 16 with length 3.
		assertEquals("1603616263", hex(out.toByteArray()));
		IntegerTypeBase back = new IntegerTypeBase();
		back.decode(new AsnStream(out.toByteArray()));
		assertEquals("abc", new String(back.value, UTF_8));
		// An element tagged 02 is not accepted by this type's decoder.
		assertRefused(() -> new IntegerTypeBase().decode(new AsnStream(bytes("020105"))));
	}
}
