/*
 * Each write call emits a whole one-item XML document. The steps run in a fixed order: write fills
 * body before it calls writeTo, which falls back to it. The overridable getFormatName picks both
 * the wrapper and the attribute prefix that is turned into elements.
 */
package DalmeRa;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Writes the item as one feed item: RSS here (an rss/channel/item document), ATOM in
 * AtomItemWriter (an entry document). writeTo writes the format's own parts (RSS: title, and
 * description, which falls back to body); then every other attribute under the format's prefix
 * that customItems doesn't name becomes an element. body holds the item's other selected
 * attributes as "name: value" lines.
 */
class FormattedItemWriter extends ItemWriter
{
    /**
     * Lower-case prefixed names that the generic loop in write leaves to writeTo. They are filled
     * in the constructor, so getFormatName runs there before any subclass field is initialized.
     */
    protected Vector<String> customItems = new Vector<String>();
    /**
     * Rebuilt on every write, so it only holds data once write has begun.
     */
    protected StringBuffer body;

    public FormattedItemWriter()
    {
        customItems.add(getFormatName() + ":title");
        customItems.add(getFormatName() + ":description");
        customItems.add(getFormatName() + ":content");
    }

    protected String getItemTagName()
    {
        return "item";
    }

    protected String getFormatName()
    {
        return "rss";
    }

    protected ItemWriter getSource()
    {
        return this;
    }

    @Override
    public void write(OutputStreamWriter writer) throws DataException
    {
        DataRow row = currentRow();
        String own = getFormatName() + ":";
        body = new StringBuffer();
        // Selected attributes without the prefix and without '@' become the body; for example,
        // Author with the value Ann adds the line "Author: Ann". The prefix test lower-cases the
        // name, so RSS:Title is left out too.
        String[] names = selectedNames();
        for (int i = 0; i < names.length; i++)
            if (!names[i].toLowerCase().startsWith(own) && names[i].indexOf('@') < 0)
                body.append(names[i]).append(": ").append(row.getValue(names[i])).append('\n');
        try
        {
            // Only "rss" gets the rss/channel wrapper; any other format name puts the Atom
            // namespace on the item element instead.
            boolean rss = getFormatName().equals("rss");
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            if (rss)
                writer.write("<rss version=\"2.0\"><channel>");
            writer.write("<" + getItemTagName() + (rss ? "" : " xmlns=\"http://www.w3.org/2005/Atom\"") + ">");
            writeTo(writer);
            StringBuffer sb = new StringBuffer();
            String[] ownNames = row.getMatchingNames(own + "*");
            for (int i = 0; i < ownNames.length; i++)
            {
                String name = ownNames[i];
                // '@' names are written as XML attributes of their base element, and customItems
                // belong to writeTo, so both are skipped here.
                if (name.indexOf('@') >= 0 || customItems.contains(name.toLowerCase()))
                    continue;
                String tag = name.substring(own.length());
                // One element is written per value, and attributes go only on the first. For
                // example, rss:category values a and b with rss:category@domain=d give <category
                // domain="d">a</category><category>b</category>.
                for (int v = 0; v < row.getCount(name); v++)
                {
                    sb.append('<').append(tag);
                    String[] subs = row.getMatchingNames(name + "@*");
                    for (int s = 0; s < subs.length && v == 0; s++)
                        sb.append(' ').append(subs[s].substring(name.length() + 1)).append("=\"").append(escape(row.getValue(subs[s]))).append('"');
                    sb.append('>').append(escape(row.getIndexedValue(name, v))).append("</").append(tag).append('>');
                }
            }
            writer.write(sb.toString());
            writer.write("</" + getItemTagName() + ">");
            if (rss)
                writer.write("</channel></rss>");
            writer.write("\n");
        }
        catch (IOException e)
        {
            // An I/O failure becomes a DataException that keeps only the cause's message.
            throw new DataException("rsb:write", "Unable to write the item: " + e.getMessage());
        }
    }

    /**
     * The row is read through getSource, so a subclass can take it from another writer. A missing
     * or empty title becomes "Untitled Item".
     */
    protected void writeTo(OutputStreamWriter writer) throws DataException, IOException
    {
        DataRow row = getSource().currentRow();
        String title = row.getValue("rss:title");
        String description = row.getValue("rss:description");
        if (description == null || description.equals(""))
            description = body.toString();
        StringBuffer sb = new StringBuffer();
        appendTextElement(sb, "title", title == null || title.equals("") ? "Untitled Item" : title);
        appendTextElement(sb, "description", description);
        writer.write(sb.toString());
    }

    protected void appendTextElement(StringBuffer sb, String tag, String text)
    {
        sb.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append('>');
    }
}
