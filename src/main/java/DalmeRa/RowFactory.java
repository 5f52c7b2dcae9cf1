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
     * The results as rows, in their order; an Item among them is wrapped in a row.
     */
    public static List<ColumnInfo> toList(Vector results)
    {
        List<ColumnInfo> rows = new ArrayList<ColumnInfo>();
        for (Object result : results)
            rows.add(result instanceof Item ? new RowImpl((Item)result) : (ColumnInfo)result);
        return rows;
    }
}
