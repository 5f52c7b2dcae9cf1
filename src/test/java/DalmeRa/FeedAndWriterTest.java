/*
 * Tests four things: writing one item to a file in several formats, parsing RSS and Atom feeds
 * into rows, running a queued script event on a worker thread, and logging errors under the
 * session user. The write helper runs a short script that fills _input with rss, atom and vcard
 * attributes, calls fileWriteItem, and returns the file text. The parse helper captures every row
 * a FeedParser pushes through a ScriptSession listener. The feed checks chain the two helpers, so
 * a written RSS or Atom file must parse back to the same values.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class FeedAndWriterTest {

	/**
	 * The overwrite key is added only when one is given, so a null argument exercises the writer's
	 * default; the file and format keys are always set.
	 */
	static String write(File f, String format, String overwrite) throws Exception {
		Hashtable p = new Hashtable();
		p.put("file", f.getPath());
		p.put("format", format);
		if (overwrite != null)
			p.put("overwrite", overwrite);
		// The title is given as A &amp; B in the script attribute, so the stored value is A & B;
		// later checks expect it escaped again in XML output and plain after parsing.
		ScriptEngineTest.run("<rsb:set attr=_input.rss:title value=\"A &amp; B\"/><rsb:set attr=_input.rss:link value=http://x/1/>"
				+ "<rsb:set attr=_input.atom:link@href value=http://x/2/><rsb:set attr=_input.vcard:fn value=Ann/>"
				+ "<rsb:set attr=_input.vcard:team value=Blue/><rsb:call op=fileWriteItem/>", p);
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * Rows are captured by a ResultCollector set as the session listener, and the parser is handed
	 * back through out[0] so callers can read its error code afterward.
	 */
	static Vector parse(String feed, FeedParser[] out) {
		ScriptSession s = new ScriptSession("bob", null, BuiltinFunctions.functions);
		ResultCollector rows = new ResultCollector(null);
		rows.setCapture(true);
		s.setListener(rows);
		s.getContext().setOutputItem(new Item());
		out[0] = new FeedParser(s.getContext());
		out[0].parseString(feed);
		return rows.getRows();
	}

	@Test
	public void fileItemWriterWritesEachFormat() throws Exception {
		File f = File.createTempFile("item", ".xml");
		// the file exists; overwrite defaults to true as the writer's rsb:info says
		String xml = write(f, "XML", null);
		assertTrue(xml, xml.contains("<rss:title>A &amp; B</rss:title>"));
		assertTrue(xml.contains("xmlns:rss="));
		assertFalse(xml.contains("overwrite"));

		FeedParser[] fp = new FeedParser[1];
		Vector rows = parse(write(f, "RSS", "true"), fp);
		assertEquals(1, rows.size());
		assertEquals("A & B", ((ColumnInfo) rows.get(0)).getValue("rss:title"));
		assertEquals("http://x/1", ((ColumnInfo) rows.get(0)).getValue("rss:link"));

		rows = parse(write(f, "ATOM", "true"), fp);
		assertEquals("A & B", ((ColumnInfo) rows.get(0)).getValue("atom:title"));
		assertEquals("http://x/2", ((ColumnInfo) rows.get(0)).getValue("atom:link@href"));
		// Only the href attribute was set, so the test expects the atom:link element text to come
		// back empty, not null.
		assertEquals("", ((ColumnInfo) rows.get(0)).getValue("atom:link"));

		String json = write(f, "JSON", "true");
		assertTrue(json, json.startsWith("{") && json.contains("\"rss:title\":\"A & B\""));

		String card = write(f, "VCARD", "true");
		assertTrue(card, card.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\n"));
		assertTrue(card.contains("FN:Ann\r\n"));
		assertTrue(card.contains("X-TEAM:Blue\r\n"));
		assertTrue(card.endsWith("END:VCARD\r\n"));

		// The file already exists from the earlier writes, so overwrite false must make the writer
		// refuse with code rsb:write.
		try {
			write(f, "XML", "false");
			fail();
		} catch (QueryException e) {
			assertEquals("rsb:write", e.getCode());
		}
		f.delete();
	}

	@Test
	public void feedParserReadsRssAndAtomAndReportsBrokenFeeds() throws Exception {
		FeedParser[] fp = new FeedParser[1];
		Vector rows = parse("<rss version='2.0'><channel><title>Ch</title><item><title>One</title><enclosure url='u1'/></item>"
				+ "<item><title><![CDATA[Two]]></title></item></channel></rss>", fp);
		assertEquals(2, rows.size());
		assertEquals("One", ((ColumnInfo) rows.get(0)).getValue("rss:title"));
		assertEquals("u1", ((ColumnInfo) rows.get(0)).getValue("rss:enclosure@url"));
		assertEquals("Two", ((ColumnInfo) rows.get(1)).getValue("rss:title"));
		assertNull(fp[0].getErrorCode());

		rows = parse("<feed xmlns='http://www.w3.org/2005/Atom'><entry><title>E</title><link href='h'/><author><name>N</name></author></entry></feed>", fp);
		assertEquals("E", ((ColumnInfo) rows.get(0)).getValue("atom:title"));
		assertEquals("h", ((ColumnInfo) rows.get(0)).getValue("atom:link@href"));
		assertEquals("N", ((ColumnInfo) rows.get(0)).getValue("atom:author_name"));

		// The mismatched closing tag is not thrown: the error code is recorded on the parser and
		// no rows are pushed.
		rows = parse("<rss><channel><item><title>x</wrong></item></channel></rss>", fp);
		assertEquals("rsb:parse", fp[0].getErrorCode());
		assertEquals(0, rows.size());
	}

	@Test
	public void eventQueueRunsAScriptAndHandsRowsToTheCallback() throws Exception {
		File script = File.createTempFile("event", ".rsb");
		Files.write(script.toPath(), "<rsb:script><rsb:set attr=o.v value=\"[_input.who | toupper()]\"/><rsb:push item=o/></rsb:script>".getBytes("UTF-8"));
		Vector queue = new Vector();
		EventQueueRunner[] runner = new EventQueueRunner[1];
		Vector[] got = new Vector[1];
		Item input = new Item();
		input.setAttr("who", "ann");
		// The callback stores the rows and sets the runner's stopped flag, which ends the loop on
		// the other thread. runner[0] is assigned after the lambda is built, which works because
		// the slot is read only when the callback runs.
		queue.add(new QueuedEvent(script.getPath(), "run", input, rows -> { got[0] = rows; runner[0].stopped = true; }));
		runner[0] = new EventQueueRunner(new EventProcessor(new ScriptSession("bob", null, BuiltinFunctions.functions)), queue, null);
		Thread t = new Thread(runner[0]);
		t.start();
		// join waits at most five seconds; if the event never ran, got[0] stays null and the next
		// line throws NullPointerException.
		t.join(5000);
		assertEquals("ANN", ((ColumnInfo) got[0].get(0)).getValue("v"));
		script.delete();
	}

	@Test
	public void errorReporterLogsUnderTheSessionUser() {
		ScriptSession s = new ScriptSession("bob", null, BuiltinFunctions.functions);
		Vector log = new Vector();
		// The logger joins user, type and message with | so that each call becomes one comparable
		// string.
		s.getContext().logger = (user, type, message) -> log.add(user + "|" + type + "|" + message);
		new ErrorReporter(s.getContext()).reportError(new Exception("boom"));
		// With the user name cleared, the test expects the user part to be empty rather than the
		// text null.
		s.userName = null;
		new ErrorReporter(s.getContext()).logMessage("info", "hi");
		assertEquals("bob|error|boom", log.get(0));
		assertEquals("|info|hi", log.get(1));
	}
}
