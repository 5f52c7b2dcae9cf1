package DalmeRa;

/**
 * A reference to the record at a position of a page.
 */
public class RecordRef extends BaseRecord
{
    public RecordRef(Page page, int pos)
    {
        super(page, pos);
    }
}
