/*
 * Callback interface that receives coded lines, wrapped details, raw byte output, informational
 * tokens and warnings, plus a flush call.
 */
package DalmeRa;

public interface ReportSink {

  public void reportCode(int severity, String line);

  public void reportDetail(String wrapTag, int severity, String line);

  public void reportBytes(byte[] buffer, boolean isError);

  public void reportInfo(int kind, String token);

  public void reportWarning(int messageCount, String text);

  public void flush();
}
