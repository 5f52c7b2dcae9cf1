package DalmeRa;

import java.io.File;

/**
 * A file attached to an outgoing message: its path, and the name it is sent under.
 */
public class Attachment
{
    private String name = "";

    private String path = "";

    public Attachment(String path)
    {
        setPath(path);
    }

    /** Name the file is sent under. */
    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    /** Path of the file. */
    public String getPath()
    {
        return path;
    }

    /** Sets the path; the name becomes the file's own name. */
    public void setPath(String value)
    {
        path = value;
        name = value == null ? "" : new File(value).getName();
    }
}
