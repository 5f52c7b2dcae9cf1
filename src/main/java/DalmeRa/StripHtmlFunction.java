package DalmeRa;

/**
 * The StripHtml function.
 */
public class StripHtmlFunction extends StringFormatter implements Function {
  public StripHtmlFunction() {
  }

  public String getDescriptionXml() {
    return "<rsb:info title='[rss:attr | " + StringUtil.getName(this) + "()]' desc='Returns the string with any HTML markup removed.'>" +
        "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
        "<output desc='Returns the original string with any HTML markup removed.'/>" +
        "</rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] terms) throws DataException {
    String origVal = value;

    if (value.length() > 0) {
      String newVal = value;

      int lootStart = newVal.indexOf(60);
      int lootEnd = newVal.indexOf(62, lootStart);
      while (lootStart >= 0 && lootEnd > 0 && lootEnd > lootStart) {
        newVal = origVal.substring(0, lootStart) + origVal.substring(lootEnd + 1);
        origVal = newVal;
        lootStart = newVal.indexOf(60);
        lootEnd = newVal.indexOf(62, lootStart);
      }
    }

    return origVal;
  }
}
