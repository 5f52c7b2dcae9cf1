/*
 * Writes the caller's current row either as an XML item document or as a vCard 3.0 block, in the
 * format named by the "format" input. create picks the writer class and then sets the caller and
 * the upper-cased format on it, so write and selectedNames only work on instances made by create.
 * Both output paths take their attribute names from selectedNames, which matches the "prefix"
 * input against the row. Each path builds the whole text in a StringBuilder and passes it to the
 * writer in one call.
 */
package DalmeRa;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the caller's input item in the format its "format" input names: XML (the default, this
 * class), RSS (FormattedItemWriter), ATOM (AtomItemWriter), VCARD (this class) or JSON
 * (JsonSerializer). The "prefix"
 * input picks the attributes written: "*" (the default) every prefixed name, "rss" those under
 * rss:, or a pattern with ':' as given.
 */
public class ItemWriter
{
    /**
     * Upper-case vCard property names that writeCard writes unchanged; any other name is written
     * with an "X-" prefix, or dropped when cardpropertyonly is set.
     */
    private static final List<String> CARD_PROPERTIES = Arrays.asList("FN", "N", "NICKNAME", "PHOTO", "BDAY", "ADR", "LABEL", "TEL",
        "EMAIL", "MAILER", "TZ", "GEO", "TITLE", "ROLE", "LOGO", "AGENT", "ORG", "CATEGORIES", "NOTE", "PRODID", "REV", "SORT-STRING",
        "SOUND", "UID", "URL", "CLASS", "KEY");

    protected Caller caller;
    private String format = "XML";

    public static ItemWriter create(Caller caller) throws DataException
    {
        // The input is upper-cased before the checks, so "json" selects JsonSerializer. XML and
        // VCARD both use this class, and write branches on the stored format.
        String format = caller.getInput("format").toUpperCase();
        ItemWriter writer;
        if (format.equals("XML") || format.equals("VCARD"))
            writer = new ItemWriter();
        else if (format.equals("RSS"))
            writer = new FormattedItemWriter();
        else if (format.equals("ATOM"))
            writer = new AtomItemWriter();
        else if (format.equals("JSON"))
            writer = new JsonSerializer();
        else
            throw new DataException("rsb:write", "The format " + format + " is not supported.");
        // A writer is only usable once these are set, because write and selectedNames read both
        // fields.
        writer.caller = caller;
        writer.format = format;
        return writer;
    }

    /** The row being written. */
    public DataRow currentRow()
    {
        return caller.getRow();
    }

    /** The names of the row the prefix input selects. */
    protected String[] selectedNames() throws DataException
    {
        String prefix = caller.getInput("prefix");
        // A prefix without a colon is taken as a namespace, so "rss" becomes "rss:*". A pattern
        // such as "vcard:fn" is passed on unchanged.
        if (prefix.indexOf(':') < 0)
            prefix += ":*";
        return currentRow().getMatchingNames(prefix);
    }

    public void write(OutputStreamWriter writer) throws DataException
    {
        try
        {
            // Only VCARD takes the card path; every other format that reaches this method writes
            // XML.
            if (format.equals("VCARD"))
                writeCard(writer);
            else
                writeXml(writer);
        }
        catch (IOException e)
        {
            // I/O failures become DataException with the same "rsb:write" code that create uses.
            throw new DataException("rsb:write", "Unable to write the item: " + e.getMessage());
        }
    }

    private void writeXml(OutputStreamWriter writer) throws DataException, IOException
    {
        DataRow row = currentRow();
        String[] names = selectedNames();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<item");
        // Each distinct prefix, taken as the text before the first colon, is declared once as an
        // xmlns attribute on the item element.
        java.util.HashSet<String> declared = new java.util.HashSet<String>();
        for (int i = 0; i < names.length; i++)
        {
            String p = names[i].substring(0, names[i].indexOf(':'));
            if (declared.add(p))
                sb.append(" xmlns:").append(p).append("=\"").append(escape(namespaceOf(p))).append("\"");
        }
        sb.append(">\n");
        for (int i = 0; i < names.length; i++)
        {
            // A name containing '@' is an attribute of another name, so it goes on that name's
            // element rather than becoming an element of its own.
            if (names[i].indexOf('@') >= 0)
                continue;
            for (int v = 0; v < row.getCount(names[i]); v++)
            {
                sb.append("  <").append(names[i]);
                String[] subs = row.getMatchingNames(names[i] + "@*");
                // Attributes are written only on the first value. A "rss:link" with two values
                // plus "rss:link@rel" gives <rss:link rel="..."> followed by a bare <rss:link>.
                for (int s = 0; s < subs.length && v == 0; s++)
                    sb.append(' ').append(subs[s].substring(names[i].length() + 1)).append("=\"").append(escape(row.getValue(subs[s]))).append('"');
                sb.append('>').append(escape(row.getIndexedValue(names[i], v))).append("</").append(names[i]).append(">\n");
            }
        }
        sb.append("</item>\n");
        writer.write(sb.toString());
    }

    private static String namespaceOf(String prefix)
    {
        // The rss and atom prefixes get fixed namespace URIs; any other prefix p gets
        // "urn:prefix:" + p, so "vcard" becomes "urn:prefix:vcard".
        if (prefix.equals("rss"))
            return "http://backend.userland.com/rss2";
        if (prefix.equals("atom"))
            return "http://www.w3.org/2005/Atom";
        return "urn:prefix:" + prefix;
    }

    /** vCard 3.0: the vcard: attributes (or any prefix) whose names are card properties; others as X- properties unless cardpropertyonly. */
    private void writeCard(OutputStreamWriter writer) throws DataException, IOException
    {
        DataRow row = currentRow();
        boolean only = BooleanUtil.parse(caller.getInput("cardpropertyonly"));
        String[] names = selectedNames();
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        for (int i = 0; i < names.length; i++)
        {
            // The property is the part after the colon, upper-cased, so "vcard:fn" becomes "FN".
            String prop = names[i].substring(names[i].indexOf(':') + 1).toUpperCase();
            // VERSION is skipped because the header already writes VERSION:3.0, and attribute
            // names are skipped as well.
            if (prop.indexOf('@') >= 0 || prop.equals("VERSION"))
                continue;
            if (!CARD_PROPERTIES.contains(prop))
            {
                if (only)
                    continue;
                // For example, "vcard:pager" is written as "X-PAGER".
                prop = "X-" + prop;
            }
            // A property with several values is written on several lines, one value per line.
            for (int v = 0; v < row.getCount(names[i]); v++)
                sb.append(prop).append(':').append(cardEscape(row.getIndexedValue(names[i], v))).append("\r\n");
        }
        sb.append("END:VCARD\r\n");
        writer.write(sb.toString());
    }

    private static String cardEscape(String s)
    {
        if (s == null)
            return "";
        // Backslashes are escaped first so that the backslashes added afterwards are not doubled.
        // CRLF is replaced before LF so that "a\r\nb" becomes a single "a\\nb".
        return s.replace("\\", "\\\\").replace("\r\n", "\\n").replace("\n", "\\n");
    }

    protected static String escape(String s)
    {
        if (s == null)
            return "";
        // The ampersand is replaced first so that the entities inserted by the later replacements
        // are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
