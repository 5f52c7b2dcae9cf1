/*
 * Tests JsonStreamParser and the JSON path of the item writer and serializer. A dynamic proxy
 * stands in for JsonCallback and records every call, so whole event sequences can be compared as
 * lists. The tests cover feeding text in pieces, escape decoding, path selection in a built DOM,
 * malformed and trailing input, and settings through config. They also cover a round trip that
 * writes an item to a file and reads it back.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class JsonTest
{
    /**
     * Filled by the proxy's handler. JUnit builds a new test instance for each test, so the list
     * starts empty every time.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Each call is recorded as the method name with its first two characters cut, followed by
     * Arrays.toString of the arguments, for example Start[a] or Value[1].
     */
    private final JsonCallback callback = (JsonCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { JsonCallback.class }, (p, m, args) -> events.add(m.getName().substring(2) + Arrays.toString(args)));

    /**
     * Passes only if parse throws SmtpException with code 10232, the code these tests expect for
     * invalid markup.
     */
    private static void assertMalformed(JsonStreamParser parser, String text)
    {
        try
        {
            parser.parse(text);
            fail();
        }
        catch (SmtpException x) { assertEquals(10232, x.getErrorCode()); }
    }

    @Test
    public void feedsInPiecesAndReportsEvents()
    {
        JsonStreamParser parser = new JsonStreamParser(callback, null);
        // The text is split inside the document, between the key b and its colon, so the parser
        // must keep its state across feed calls.
        parser.feed("{\"a\":1,\"b\"");
        parser.feed(":[true,\"x\"]}");

        // The whole document is wrapped as json, each object member is reported as Start and End
        // with its key, and each array element as Start and End with an empty name.
        assertEquals(Arrays.asList("Start[json]", "Start[a]", "Value[1]", "End[a]", "Start[b]", "Start[]", "Value[true]",
            "End[]", "Start[]", "Value[\"x\"]", "End[]", "End[b]", "End[json]"), events);
    }

    @Test
    public void decodesEscapesAndPassesUnknownOnesThrough()
    {
        JsonStreamParser parser = new JsonStreamParser(callback, null);
        parser.setDecodeEscapes(true);
        // With decoding on, the escape for 0041 becomes A and the tab escape a tab. In the Windows
        // path, the backslash does not begin a valid escape, so the text is kept as written.
        parser.parse("[\"\\u0041\\t\",\"C:\\users\"]");

        assertEquals(Arrays.asList("Start[json]", "Start[]", "Value[A\t]", "End[]", "Start[]", "Value[C:\\users]", "End[]", "End[json]"), events);
    }

    @Test
    public void selectsPathsInTheDom()
    {
        JsonStreamParser parser = new JsonStreamParser(null, null);
        // DOM building must be switched on before feeding; without it, selectPath throws 10234, as
        // a later test shows.
        parser.setBuildDom(true);
        parser.feed("{\"a\": 1, \"b\": {\"c\": [true, \"x\"]}}");

        // Paths start at the json root. Selecting an object member makes its key the current value
        // and its parent's key the parent value.
        assertTrue(parser.selectPath("/json/b/c"));
        assertEquals("c", parser.getValue());
        assertEquals("b", parser.getParentValue());
        assertEquals(2, parser.getChildren().size());
        // Current text is the member's source text as fed, with its spacing kept.
        assertEquals("\"c\": [true, \"x\"]", parser.getCurrentText());

        // A bracketed index is relative to the current node and counts from 1, so [2] picks the
        // second element of c, the string x with its quotes.
        assertTrue(parser.selectPath("[2]"));
        assertEquals("\"x\"", parser.getCurrentPath());
        assertTrue(parser.hasPath("/json/a"));
        assertFalse(parser.hasPath("/json/z"));
        try
        {
            // requirePath throws 10233 where hasPath just returns false.
            parser.requirePath("/json/z");
            fail();
        }
        catch (SmtpException x) { assertEquals(10233, x.getErrorCode()); }

        parser.setKeepText(false);
        // With text keeping turned off, getCurrentText returns empty.
        assertEquals("", parser.getCurrentText());
    }

    @Test
    public void trailingDataAndMalformedJson()
    {
        JsonStreamParser parser = new JsonStreamParser(callback, null);
        // Trailing data after a complete value is malformed by default, and the error is also
        // reported to the callback as the last event.
        assertMalformed(parser, "{} x");
        assertEquals("Error[10232, Invalid JSON markup.]", events.get(events.size() - 1));

        parser = new JsonStreamParser(null, null);
        parser.setAllowTrailing(true);
        // With trailing data allowed, a value wrapped in parentheses and followed by extra text
        // parses without error.
        parser.parse("({\"a\":\"b\"}) x");

        assertMalformed(new JsonStreamParser(null, null), "{\"a\" 1}");
        assertMalformed(new JsonStreamParser(null, null), "{\"a\":1]");
        assertMalformed(new JsonStreamParser(null, null), "[nulls]");
        assertMalformed(new JsonStreamParser(null, null), "x");
    }

    @Test
    public void selectPathNeedsADom()
    {
        try
        {
            new JsonStreamParser(null, null).selectPath("/json");
            fail();
        }
        catch (SmtpException x) { assertEquals(10234, x.getErrorCode()); }
    }

    @Test
    public void cacheContentSetting()
    {
        JsonStreamParser parser = new JsonStreamParser(null, null);
        // A bare name reads a setting, while name=value sets it and returns empty. Names match
        // without regard to case, and an unknown name throws with that name in the message.
        assertEquals("true", parser.config("CacheContent"));
        assertEquals("", parser.config("cachecontent=false"));
        assertFalse(parser.isKeepText());
        assertEquals("utf-8", parser.config("Encoding"));
        try
        {
            parser.config("Bogus=1");
            fail();
        }
        catch (SmtpException x) { assertEquals("Unknown setting: Bogus", x.getMessage()); }
    }

    @Test
    public void fileItemWriterWritesJsonAndSerializerReadsItBack() throws Exception
    {
        File file = File.createTempFile("item", ".json");
        file.deleteOnExit();
        Item in = new Item();
        in.setAttr("file", file.getPath());
        in.setAttr("format", "json");
        in.setAttr("overwrite", "true");
        in.setAttr("prefix", "out");
        in.setAttr("out:name", "A \"q\" <b>");
        in.addAttr("out:tag", "x");
        in.addAttr("out:tag", "y");
        List<Item> pushed = new ArrayList<Item>();
        ProcedureCaller caller = new ProcedureCaller(null, null, new RowImpl(in), new RowImpl(new Item()), (c, item) -> pushed.add(item));

        new FileItemWriter().writeItem(caller);
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The writer emits only attributes under the prefix and numbers repeated names as #1 and
        // #2. It escapes quotes with a backslash and writes angle brackets as hexadecimal escapes.
        assertEquals("{\"out:name\":\"A \\\"q\\\" \\u003cb\\u003e\",\"out:tag#1\":\"x\",\"out:tag#2\":\"y\"}", json);

        // With format json, the same caller yields a serializer that reads the text back and
        // pushes the item through the caller's lambda.
        AbstractSerializer serializer = (AbstractSerializer) ItemWriter.create(caller);
        serializer.read(new InputStreamReader(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        assertEquals(1, pushed.size());
        assertEquals("A \"q\" <b>", pushed.get(0).getAttr("out:name"));
        assertEquals(2, pushed.get(0).getAttrCount("out:tag"));
        // The #n suffixes read back as two values of out:tag, and index 2 is y.
        assertEquals("y", pushed.get(0).getAttrIndexed("out:tag", false, 2));

        try
        {
            serializer.read(new InputStreamReader(new ByteArrayInputStream("{\"a\" \"b\"}".getBytes())));
            fail();
        }
        catch (DataException x) { assertEquals("10232:Invalid JSON markup.", x.getMessage()); }
    }

    @Test
    public void serializerReadsNumbersAndLiteralsWhole() throws Exception
    {
        Item in = new Item();
        in.setAttr("format", "json");
        List<Item> pushed = new ArrayList<Item>();
        ProcedureCaller caller = new ProcedureCaller(null, null, new RowImpl(in), new RowImpl(new Item()), (c, item) -> pushed.add(item));
        // Numbers and literals must come back as their exact source text, so -3.5e2 is not
        // normalized.
        String json = "{\"qty\":12,\"price\":-3.5e2,\"ok\":true,\"no\":false,\"s\":\"say \\\"hi\\\"\"}";
        ((AbstractSerializer) ItemWriter.create(caller)).read(new InputStreamReader(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        Item out = pushed.get(0);
        assertEquals("12", out.getAttr("qty"));
        assertEquals("-3.5e2", out.getAttr("price"));
        assertEquals("true", out.getAttr("ok"));
        assertEquals("false", out.getAttr("no"));
        assertEquals("say \"hi\"", out.getAttr("s"));
    }
}
