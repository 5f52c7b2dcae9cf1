package DalmeRa;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * An AtomItemWriter serializes a DataRow to an ATOM format.
 */
class AtomItemWriter extends FormattedItemWriter {

  public AtomItemWriter() {
    // The category and link elements are written by writeTo itself.
    customItems.add("atom:category");
    customItems.add("atom:link");
  }

  @Override
  protected String getItemTagName() {
    return "entry";
  }

  @Override
  protected String getFormatName() {
    return "atom";
  }

  @Override
  protected void writeTo(OutputStreamWriter writer) throws DataException, IOException {
    DataRow row = getSource().currentRow();
    String content = row.getValue("atom:content");
    String title = row.getValue("atom:title");

    if (content == null || content.equals("")) {
      content = row.getValue("rss:description");
    }

    if (content == null || content.equals("")) {
      content = body.toString();
    }

    if (title == null || title.equals("")) {
      title = row.getValue("rss:title");
    }

    if (title == null || title.equals("")) {
      title = "Untitled Item";
    }

    StringBuffer sb = new StringBuffer();
    appendTextElement(sb, "title", title);
    appendTextElement(sb, "content", content);
    appendElements(row, sb, "atom:category", new String[]{"label", "scheme", "term"});
    appendElements(row, sb, "atom:link", new String[]{"href", "rel", "type", "title"});
    writer.write(sb.toString());
  }

  /**
   * Appends the element(s) in the format of: <tag-name attribute="attribute_value">item_value</tag-name>.
   *
   * @param row        The data row that may contain the item value and attributes.
   * @param sb         The StringBuffer to append to.
   * @param itemName   The item name.
   * @param attributes The attribute names.
   * @throws DataException If any error occurred
   */
  private void appendElements(DataRow row, StringBuffer sb, String itemName, String[] attributes)
          throws DataException {
    // Check for multiple occurrences.
    int count = row.getCount(itemName);

    if (count > 1) {
      for (int idx = 1; idx <= count; idx++) {
        appendElement(row, sb, itemName, attributes, idx);
      }
    } else {
      appendElement(row, sb, itemName, attributes, 0);
    }
  }

  private void appendElement(DataRow row, StringBuffer sb, String itemName, String[] attributes, int idx)
          throws DataException {
    String tagName = itemName.substring(5);
    String item;

    if (idx > 0) {
      item = row.getValue(itemName + "#" + idx);
    } else {
      item = row.getValue(itemName);
    }

    sb.append("<" + tagName);

    for (int i = 0; i < attributes.length; i++) {
      String attr;

      if (idx > 0) {
        attr = row.getValue(itemName + "@" + attributes[i] + "#" + idx);
      } else {
        attr = row.getValue(itemName + "@" + attributes[i]);
      }

      if (attr == null || attr.equals("")) {
        continue;
      }

      sb.append(" " + attributes[i] + "=\"" + escape(attr) + "\" ");
    }

    sb.append(">");
    sb.append(item != null ? escape(item) : "");
    sb.append("</" + tagName + ">");
  }
}
