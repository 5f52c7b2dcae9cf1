/*
 * Evaluates exactly as the inherited CurrentTimestampFunction; it overrides only the help
 * metadata, giving the SYSDATETIME title and a datetime output type.
 */
package DalmeRa;

/**
 * SysDateTime SQL function.
 */
public class SysDateTimeFunction extends CurrentTimestampFunction implements Function {

  @Override
  public String getDescriptionXml() {
    return "<rsb:info title='SYSDATETIME()' desc='Returns the current time stamp as a datetime value of the database system. It is equal to GETDATE and CURRENT_TIMESTAMP.'>" +
           "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string /><output desc='Returns the current time stamp of the database system.' xs:type='datetime'/></rsb:info>";
  }

}
