/*
 * A string formatter that base-64-decodes the attribute value it receives, returning an empty
 * string when that value is empty; getDescriptionXml supplies the help metadata for the formatter.
 */
package DalmeRa;

/**
 * Base64Decode Function.
 *
 */
public class Base64DecodeFunction extends StringFormatter implements Function {

  public String getDescriptionXml() {
    return "<rsb:info title = '[rss:attr | base64decode()]' desc='Converts the attribute value to an base-64-decoded string.'>" +
           "<ns prefix=String         name=http://www.rssbus.com/formatters/string /><output desc='The result of base-64 decoding.'/></rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] args) throws DataException {
    if (StringUtil.isEmpty(value)) {
      return "";
    }

    return StringUtil.base64Decode(value);
  }
}
