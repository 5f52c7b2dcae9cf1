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
        b(path);
    }

    /** Name the file is sent under. */
    public String a()
    {
        return name;
    }

    public void a(String value)
    {
        name = value;
    }

    /** Path of the file. */
    public String b()
    {
        return path;
    }

    /** Sets the path; the name becomes the file's own name. */
    public void b(String value)
    {
        path = value;
        name = value == null ? "" : new File(value).getName();
    }
}
