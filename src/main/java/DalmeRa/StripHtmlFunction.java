/*
 * A formatter that deletes each span running from a '<' to the next '>' after it. It repeats until
 * no such pair remains and returns what is left.
 */
package DalmeRa;

/**
 * The StripHtml function.
 */
public class StripHtmlFunction extends StringFormatter implements Function {

  public String getDescriptionXml() {
    return "<rsb:info title='[rss:attr | " + StringUtil.getName(this) + "()]' desc='Returns the string with any HTML markup removed.'>" +
        "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
        "<output desc='Returns the original string with any HTML markup removed.'/>" +
        "</rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] args) throws DataException {
    String origVal = value;

    // value must be non-null; an empty value is returned unchanged.
    if (value.length() > 0) {
      String newVal = value;

      int tagStart = newVal.indexOf('<');
      int tagEnd = newVal.indexOf('>', tagStart);
      // Example: "a<b>c</b>" first loses "<b>" and then "</b>", giving "ac"; a '<' with no '>'
      // after it stops the loop and stays in the result.
      while (tagStart >= 0 && tagEnd > 0 && tagEnd > tagStart) {
        newVal = origVal.substring(0, tagStart) + origVal.substring(tagEnd + 1);
        origVal = newVal;
        tagStart = newVal.indexOf('<');
        tagEnd = newVal.indexOf('>', tagStart);
      }
    }

    return origVal;
  }
}
