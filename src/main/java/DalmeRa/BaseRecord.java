package DalmeRa;

/**
 * A record at a position in a page; without a page the record lives in memory.
 */
public class BaseRecord
{
    protected Page record;
    protected int pos;

    public BaseRecord(Page page, int startPos)
    {
        this.record = page;
        this.pos = startPos;
    }

    public BaseRecord()
    {
    }
}
