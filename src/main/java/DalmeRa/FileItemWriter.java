/*
 * Writes the current item to a file. writeItem reads the file path and the overwrite flag from the
 * caller's inputs. It refuses to proceed if the file exists and overwriting is off. Otherwise an
 * ItemWriter created from the caller serializes the item into a UTF-8 writer over the file.
 * getHelpXml describes the accepted inputs.
 */
package DalmeRa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * The FileItemWriter writes an RSB item to a file.
 */
public class FileItemWriter implements RsbOperation {

  //////////////////////////////////////////////////////////////////////////////
  // Public members
  //////////////////////////////////////////////////////////////////////////////

  public String getHelpXml() {
    return "<rsb:info desc='Reads an rsb item from a file.'>" +
           "<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +
           "<input name=file desc='The path of the file to write the item to.' required='true'/>" +
           "<input name=overwrite desc='Determines whether to overwrite the file if exists.' def='true' />" +
           "<input name=format desc='The format of the file to output.' values='XML,JSON,RSS,ATOM,VCARD' def='XML'/>" +
           "<input name=prefix desc='The prefix used to filter the attributes.' def='*'/>" +
           "<input name=cardpropertyonly desc='Indicates whether to output vCard pre-defined properties only.' def='false'/>" +
           "<output name=file desc='The path of the file.'/>" +
           "</rsb:info>";
  }

  public void writeItem(Caller caller) throws DataException {
    // Verify that the file has been specified.
    String fileName = caller.getInput("file");
    // An empty or missing file input stops the write before any file is touched.
    if (TextUtil.isEmpty(fileName)) {
      throw new DataException("rsb:read", "The file name cannot be null.");
    }

    // Determines whether to overwrite the file.
    boolean overwrite = BooleanUtil.parse(caller.getInput("overwrite"));

    // Check to see if the file exists.
    File file = new File(fileName);
    // Only an existing file combined with a false overwrite flag is rejected; a missing file is
    // always created.
    if (file.exists() && !overwrite) {
      throw new DataException("rsb:write", "File exists and overwrite is set to false.");
    }

    ItemWriter itemWriter = ItemWriter.create(caller);
    FileOutputStream fstr = null;
    OutputStreamWriter wrt = null;
    try {
      // The false append flag truncates an existing file, so an allowed overwrite replaces its
      // whole contents.
      fstr = new FileOutputStream(fileName, false);
      wrt = new OutputStreamWriter(fstr, "UTF-8");
      itemWriter.write(wrt);
      // Flushing pushes the writer's buffered characters into the file stream before closing.
      wrt.flush();
    } catch (Exception e) {
      // Any failure while opening or writing is reported as a single DataException that carries
      // only a fixed message.
      throw new DataException("rsb:read", "Unable to open the file.");
    } finally {
      // The writer is closed before the underlying stream, and any error raised while closing is
      // swallowed.
      try {
        if (wrt != null) {
          wrt.close();
        }

        if (fstr != null) {
          fstr.close();
        }
      } catch (Exception e) {
      }
    }
  }

}
