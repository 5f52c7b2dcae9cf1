/*
 * Unit tests for small helpers, each run without a connection: CSV value escaping, reading
 * numbered files as one stream, expiring tokens, JSON value conversion, RC2 encryption, string
 * triples and error codes, the embedded script registry, boolean parsing, error message templates
 * and date parsing. Files go under a TemporaryFolder rule, so JUnit removes them after each test.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FoundationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void csvValueEscapesAndUnescapes() {
		CsvValue v = new CsvValue();
		v.rawValue = "a,\"b\"";
		// The value contains a comma, so escaping wraps it in double quotes and backslash-escapes
		// each inner quote.
		assertEquals("\"a,\\\"b\\\"\"", v.escape());
		v.rawValue = "a\\\"b\"c\\n";
		// On unescape, a backslash-escaped quote is kept as a quote, a bare quote is dropped, and
		// backslash n becomes a newline, giving a"bc plus a newline.
		assertEquals("a\"bc\n", v.unescape());
		v.rawValue = "say \"hi\" \\o/";
		v.rawValue = v.escape();
		assertEquals("say \"hi\" \\o/", v.unescape());
		// Null input is handled differently by the two methods: escape gives an empty string,
		// while unescape gives null.
		v.rawValue = null;
		assertEquals("", v.escape());
		assertNull(v.unescape());
	}

	@Test
	public void numberedFilesReadAsOneStream() throws Exception {
		for (String n : new String[] {"data000.csv", "data001.csv"})
			try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), n))) {
				// Each file holds its own three-digit number, so reading the files in name order
				// yields 000001.
				out.write(n.substring(4, 7).getBytes(StandardCharsets.US_ASCII));
			}
		// The ??? pattern picks up both numbered files and reads them one after the other.
		try (InputStream in = new NumberedFileInputStream(new File(tmp.getRoot(), "data???.csv").getPath())) {
			assertEquals("000001", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		}
		try {
			new NumberedFileInputStream(new File(tmp.getRoot(), "none.csv").getPath());
			fail();
		} catch (FileStreamException e) {
			// A name that matches no numbered files fails in the constructor with error code 4.
			assertEquals(4, e.getErrorCode());
		}
	}

	@Test
	public void expiringTokenMatchesAndAges() throws Exception {
		ExpiringToken t = new ExpiringToken(new byte[] {(byte) 0xfb, (byte) 0xff}, new byte[] {1});
		// The encoded form is the token's Base64 text, +/8=, with +, / and = percent-escaped; the
		// second constructor argument does not appear in it.
		assertEquals("%2B%2F8%3D", t.toEncodedString());
		t.setLabel("bearer");
		assertTrue(t.matchesLabel("bearer"));
		assertFalse(t.matchesLabel(null));
		assertTrue(t.matchesToken(new byte[] {(byte) 0xfb, (byte) 0xff}));
		assertFalse(t.matchesToken(new byte[] {(byte) 0xfb, 0}));
		assertTrue(t.isValid());
		// A token built from an empty byte array counts as not valid.
		assertFalse(new ExpiringToken(new byte[0], null).isValid());
		// The short sleep gives the next token a later creation time, so t counts as older than
		// it; a null argument also counts as older.
		Thread.sleep(5);
		assertTrue(t.isOlderThan(new ExpiringToken(new byte[] {1}, null)));
		assertTrue(t.isOlderThan(null));
	}

	@Test
	public void jsonHelperConvertsValues() {
		// Dates are written in the Date(ms) form with escaped slashes. One and a half seconds
		// after the epoch gives 1500, and 02:00 at +01:00 is 01:00 UTC, which is 3600000 ms; text
		// that does not parse becomes 0.
		assertEquals("\\/Date(1500)\\/", JsonHelper.toJsonDate("1970-01-01T00:00:01.5Z"));
		assertEquals("\\/Date(3600000)\\/", JsonHelper.toJsonDate("1970-01-01T02:00:00+01:00"));
		assertEquals("\\/Date(0)\\/", JsonHelper.toJsonDate("not a date"));
		assertEquals("true", JsonHelper.toJsonBoolean("true"));
		// An unrecognized word maps to false rather than throwing.
		assertEquals("false", JsonHelper.toJsonBoolean("garbage"));
		assertEquals("a\\\"\\/\\\\\\n", JsonHelper.escapeJson("a\"/\\\n"));
	}

	@Test
	public void rc2DecryptsWithTheJdk() throws Exception {
		byte[] key = "0123456789abcdef".getBytes(), iv = "12345678".getBytes();
		byte[] plain = "seventeen bytes!!".getBytes();
		// The output is checked by decrypting with the JDK's RC2 CBC PKCS5 cipher, using the same
		// key and IV and 128 effective key bits. Seventeen bytes of input span three 8-byte blocks
		// once padded.
		byte[] enc = Rc2Encryptor.encrypt(plain, key, iv, 128);
		Cipher c = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(128, iv));
		assertArrayEquals(plain, c.doFinal(enc));
	}

	@Test
	public void stringTripleAndCodes() throws Exception {
		StringTriple t = new StringTriple("a", "b");
		StringTriple copy = StringTriple.copyOf(t);
		assertNotSame(t, copy);
		assertTrue(StringTriple.sameValues(t, copy));
		assertTrue(StringTriple.sameValues(t, t.clone()));
		assertFalse(StringTriple.sameValues(t, new StringTriple("a", "b", "c")));
		assertNull(StringTriple.copyOf(null));
		// copyOf on an object that is not a triple gives a result that sameValues treats as equal
		// to null.
		assertTrue(StringTriple.sameValues(null, StringTriple.copyOf("other")));

		assertEquals(222, CodedException.codeOf(new ParseException(222, "bad")));
		// An exception without a code of its own falls back to 700.
		assertEquals(700, CodedException.codeOf(new IllegalStateException()));
		MailRuntimeException wrapped = new MailRuntimeException(new SmtpException(10232, "Invalid JSON markup."));
		// The wrapper reports the wrapped exception's code and message as its own.
		assertEquals(10232, wrapped.getErrorCode());
		assertEquals("Invalid JSON markup.", wrapped.getMessage());
	}

	@Test
	public void scriptRegistryFindsEmbeddedScripts() throws Exception {
		SharePointScriptRegistry r = SharePointScriptRegistry.forSharePoint();
		assertTrue(Arrays.asList(r.getScriptNames()).contains("LISTS.RSD"));
		// Script lookup ignores case: the script is listed as LISTS.RSD but found as lists.rsd.
		assertTrue(r.getScript("lists.rsd").contains("<rsb:script"));
		assertEquals(0, SharePointScriptRegistry.forProvider("Other").getScriptNames().length);
	}

	@Test
	public void booleanWordsAndStrictness() throws Exception {
		assertTrue(BooleanParser.parseBoolean(" Yes "));
		assertFalse(BooleanUtil.parseBoolean("0"));
		// For a word it does not know, the two-argument parse returns the given default, while
		// parseBoolean throws QueryException.
		assertTrue(BooleanParser.parse("maybe", true));
		assertFalse(BooleanUtil.parse(null));
		try {
			BooleanParser.parseBoolean("maybe");
			fail();
		} catch (QueryException e) {
		}
	}

	@Test
	public void errorMessagesFillEachPlaceholderOnce() {
		QueryException e = ErrorFactory.create("c", "{1}={0} {2}", "{1}", "b");
		assertEquals("c", e.getCode());
		// Each placeholder is filled once, by index, and inserted text is not scanned again. The
		// {1} inserted for {0} stays literal, and {2}, which has no argument, stays as is.
		assertEquals("b={1} {2}", e.getMessage());
	}

	@Test
	public void dateZones() throws Exception {
		assertEquals("2020-03-04 05:06:07", DateTimeUtil.parse("2020-03-04 05:06:07", true, true).format("yyyy-MM-dd HH:mm:ss"));
		DateTimeValue offset = DateTimeUtil.parse("2020-03-04T05:06+01:00", false, true);
		assertEquals("05:06", offset.format("HH:mm"));
		assertEquals(DateTimeUtil.parse("2020-03-04T04:06Z", false, true).getTicks(), offset.getTicks());
		// A bare date gives the same ticks as midnight with a Z zone.
		assertEquals(DateTimeUtil.parse("2020-03-04", true, true).getTicks(), DateTimeUtil.parse("2020-03-04T00:00:00Z", false, true).getTicks());
		// With the last argument false, month 13 gives null instead of throwing.
		assertNull(DateTimeUtil.parse("2020-13-04", true, false));
	}
}
