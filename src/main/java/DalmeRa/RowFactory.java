package DalmeRa;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Makes the rows the metadata calls fill and turns result vectors into row lists.
 */
public class RowFactory
{
    /**
     * A new, empty, editable row.
     */
    public static ColumnInfo createRow()
    {
        return new RowImpl(new Item(), true);
    }

    /**
     * The result rows of a call, in their order.
     */
    public static List<ColumnInfo> toList(Vector results)
    {
        return new ArrayList<ColumnInfo>(results);
    }
}
