/*
 * Tests the XML parser on the embedded SharePoint scripts, on hand-written markup and on malformed
 * input. The first five tests only hand off to XmlPathTest. Every other test makes fresh parsers
 * and reads the tree root back through selectNode("/"). The script test parses each script twice,
 * once whole and once in small slices, and both trees must have the same node count. The event
 * test logs each callback through a dynamic proxy and compares the exact order of the calls.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Vector;
import org.junit.Test;

public class XmlTest {

	@Test public void missingPath() throws Exception { new XmlPathTest().testMissingPath(); }
	@Test public void propertiesPath() throws Exception { new XmlPathTest().testPropertiesPath(); }
	@Test public void prefixedProperties() throws Exception { new XmlPathTest().testPrefixedProperties(); }
	@Test public void unprefixedProperties() throws Exception { new XmlPathTest().testUnprefixedProperties(); }
	@Test public void pathListing() throws Exception { new XmlPathTest().testPathListing(); }

	/**
	 * Counts a node and all its descendants by recursion, so a leaf gives 1; only the totals of
	 * the two trees are compared.
	 */
	private static int count(XmlNode node) {
		int n = 1;
		for (Object child : node.getChildren())
			n += count((XmlNode) child);
		return n;
	}

	@Test
	public void parsesEveryEmbeddedScriptWholeAndInPieces() throws Exception {
		SharePointScriptRegistry registry = SharePointScriptRegistry.forSharePoint();
		assertTrue(registry.getScriptNames().length > 30);
		for (String name : registry.getScriptNames()) {
			String script = registry.getScript(name);
			XmlParser whole = new XmlParser(null, null), pieces = new XmlParser(null, null);
			whole.setBuildTree(true);
			pieces.setBuildTree(true);
			whole.parse(script);
			// Feeds the script in 5-character slices, the last one shorter. A 12-character script
			// goes in as 5, 5 and 2 characters, so tags and attribute values are cut across parse
			// calls.
			for (int i = 0; i < script.length(); i += 5)
				pieces.parse(script.substring(i, Math.min(script.length(), i + 5)));
			XmlNode root = whole.selectNode("/");
			assertEquals(name, "script", root.getLocalName());
			assertTrue(name, script.startsWith("<rsb:script xmlns:rsb=\"" + root.getNamespaceUri() + "\""));
			// A null current node means every element opened in the script was closed again.
			assertNull(name, whole.currentNode);
			assertEquals(name, count(root), count(pieces.selectNode("/")));
		}
	}

	@Test
	public void readsEntitiesCommentsCdataUnquotedValuesAndPrefixes() throws Exception {
		Vector<String> events = new Vector<String>();
		FeedCallbacks log = (FeedCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { FeedCallbacks.class },
			(proxy, method, args) -> {
				// Logs the method name with its third argument when there are more than two
				// arguments, and with its last argument otherwise.
				events.add(method.getName() + ":" + args[args.length > 2 ? 2 : args.length - 1]);
				return null;
			});
		XmlParser parser = new XmlParser(log, null);
		parser.setBuildTree(true);
		parser.parse("<a xmlns:p='urn:p'><!-- <x> --><p:b v=x/y w=\"1 &lt; 2 &amp; &#65;&#x42;\" xs:type=int/>t&gt;<![CDATA[<c>]]></a>");
		XmlNode a = parser.selectNode("/"), b = (XmlNode) a.getChildren().get(0);
		assertEquals(0, a.attributes.size());
		assertEquals("", a.getNamespaceUri());
		assertEquals("urn:p", b.getNamespaceUri());
		assertEquals("b", b.getLocalName());
		assertEquals("x/y", ((XmlAttribute) b.attributes.get(0)).getValue());
		assertEquals("1 < 2 & AB", ((XmlAttribute) b.attributes.get(1)).getValue());
		assertEquals("xs:type", ((XmlAttribute) b.attributes.get(2)).getName());
		assertEquals("t><c>", a.text.toString());
		// The comment raises no event, and the CDATA text is reported twice, first through onCdata
		// and then through setAttributeValue.
		assertEquals("[onNamespacePrefix:urn:p, startElement:a, startElement:p:b, endElement:p:b, onText:t>, onCdata:<c>, setAttributeValue:<c>, endElement:a]", events.toString());
	}

	@Test
	public void malformedDocumentsRaiseParseExceptionWithTheLine() {
		String[] bad = { "<a>\n<b></a>", "<a/>\n<b/>", "<a>\n</a></b>", "<a>\n<b>&bogus;</b></a>", "<a>\n<b c></b></a>", "<?xml?>\n<!---->x<a/>" };
		for (String xml : bad) {
			XmlParser parser = new XmlParser(null, null);
			try {
				parser.parse(xml);
				fail(xml);
			}
			catch (ParseException e) {
				assertEquals(xml, 2, parser.lineNumber);
				assertTrue(e.getMessage(), e.getMessage().startsWith("Line 2: "));
			}
		}
	}
}
