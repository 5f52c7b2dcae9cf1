/*
 * Checks each scripting function class through evaluate. Valid input must give the right result,
 * and wrong arguments must throw a DataException that has a message. Each class's info block must
 * also have a title that names the function. A function takes an optional value plus string
 * arguments, and the call and fails helpers pass both straight through.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import org.junit.Test;

public class FunctionsTest {

	private static String call(Function f, String value, String... args) throws DataException {
		return f.evaluate(value, args);
	}

	private static void fails(Function f, String value, String... args) {
		try {
			f.evaluate(value, args);
			// fail is given the function's name, so a function that accepts bad input is named in
			// the failure.
			fail(f.getName());
		}
		catch (DataException e) {
			assertNotNull(e.getMessage());
		}
	}

	@Test public void abs() throws Exception { assertEquals("2.5", call(new AbsFunction(), null, "-2.5")); }
	@Test public void ceiling() throws Exception { assertEquals("3", call(new CeilingFunction(), null, "2.1")); }
	@Test public void replace() throws Exception { assertEquals("a+b+c", call(new ReplaceFunction(), null, "a-b-c", "-", "+")); }
	/**
	 * Positions start at 1: taking 3 characters from position 2 of hello gives ell.
	 */
	@Test public void substring() throws Exception { assertEquals("ell", call(new SubstringFunction(), null, "hello", "2", "3")); }
	@Test public void isNull() throws Exception { assertEquals("x", call(new IsNullFunction(), null, "", "x")); }
	@Test public void contains() throws Exception { assertEquals("yes", call(new ContainsFunction(), "hello", "ell", "yes", "no")); }
	@Test public void base64decode() throws Exception { assertEquals("hello", call(new Base64DecodeFunction(), "aGVsbG8=")); }

	@Test
	public void stripHtml() throws Exception {
		assertEquals("a bold move", call(new StripHtmlFunction(), "<p>a <b>bold</b> move</p>"));
		// A > outside any tag is kept as text; only the tags are stripped.
		assertEquals("2 > 1 is true", call(new StripHtmlFunction(), "2 > 1 is <b>true</b>"));
	}

	@Test public void toUpper() throws Exception { assertEquals("ABC", call(new ToUpperFormatter(), "abc")); }

	@Test
	public void pathCombine() throws Exception {
		// Each .. drops one folder from the base, so ~/a/b/ with ../c/ gives ~/a/c/, and ../../c
		// from ~/a does not climb above ~.
		assertEquals("~/a/c/", call(new PathCombineFormatter(), "~/a/b/", "../c/"));
		assertEquals("~/c", call(new PathCombineFormatter(), "~/a", "../../c"));
	}

	@Test
	public void sysDateTime() throws Exception {
		long now = System.currentTimeMillis();
		long value = Timestamp.valueOf(call(new SysDateTimeFunction(), null)).getTime();
		// The result is parsed as a JDBC timestamp and must fall within five seconds of the system
		// clock.
		assertTrue(Math.abs(value - now) < 5000);
	}

	@Test
	public void sqlFunctionTakesAValueAsItsFirstArgument() throws Exception {
		// A given value serves as the first argument, here the string to cut.
		assertEquals("ell", call(new SubstringFunction(), "hello", "2", "3"));
	}

	@Test
	public void wrongArgumentsAndValuesFail() {
		fails(new AbsFunction(), null, "x");
		fails(new CeilingFunction(), null);
		fails(new ReplaceFunction(), null, "a", "b");
		fails(new SubstringFunction(), null, "hello", "2", "-1");
		fails(new IsNullFunction(), null, "a");
		fails(new SysDateTimeFunction(), null, "1");
		fails(new ContainsFunction(), "hello");
		fails(new PathCombineFormatter(), "a");
	}

	@Test
	public void eachDescribesItselfUnderItsName() throws Exception {
		Function[] all = { new AbsFunction(), new CeilingFunction(), new ReplaceFunction(), new SubstringFunction(), new IsNullFunction(),
			new SysDateTimeFunction(), new ContainsFunction(), new Base64DecodeFunction(), new StripHtmlFunction(), new ToUpperFormatter(),
			new PathCombineFormatter() };
		for (Function f : all) {
			XmlParser parser = new XmlParser(null, null);
			parser.setBuildTree(true);
			parser.parse(f.getInfo());
			// The title is the first attribute of the root node in the parsed info XML.
			String title = ((XmlAttribute) parser.selectNode("/").attributes.get(0)).getValue();
			// The title must either start with the function's name or list it as | name( among
			// several forms.
			assertTrue(title, title.startsWith(f.getName()) || title.contains("| " + f.getName() + "("));
		}
	}
}
