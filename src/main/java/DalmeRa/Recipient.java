package DalmeRa;

/**
 * One recipient of an outgoing message: address, name, display name and type (To, Cc or Bcc).
 */
public class Recipient
{
    public static final int TO = 0;
    public static final int CC = 1;
    public static final int BCC = 2;

    private String address = "";

    private String name = "";

    private String display = "";

    private int type = TO;

    public Recipient()
    {
    }

    public Recipient(String address)
    {
        this(address, TO);
    }

    public Recipient(String address, int type)
    {
        this.address = address;
        this.type = type;
    }

    /** Name. */
    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    /** Address. */
    public String getAddress()
    {
        return address;
    }

    public void setAddress(String value)
    {
        address = value;
    }

    /** Display name, written before the address in the header. */
    public String getDisplay()
    {
        return display;
    }

    public void setDisplay(String value)
    {
        display = value;
    }

    /** Type: TO, CC or BCC. */
    public int getType()
    {
        return type;
    }

    public void setType(int value)
    {
        type = value;
    }
}
