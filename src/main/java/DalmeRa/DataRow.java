package DalmeRa;

/**
 * The row API: named attributes with one or more values, read and written by name ("name#",
 * "name#N" and "name@attr" as Item reads them).
 *
 * ColumnInfo implements DataRow, so the rows SharePointMetaData builds (ColumnInfo) are DataRows
 * for ColumnMapper, and ColumnInfo's schema getters hand their DataRow to
 * SharePointMetaData.getColumnName and isKeyColumn, whose parameters are widened to DataRow.
 */
public interface DataRow
{
    /**
     * The first value of the name, or null.
     */
    String getValue(String name) throws QueryException;

    void setValue(String name, String value) throws QueryException;

    /**
     * The number of values the name has.
     */
    int getCount(String name);

    /**
     * The value at a zero-based index, or null past the last one.
     */
    String getIndexedValue(String name, int index) throws QueryException;

    String[] getNames();

    /**
     * The names matching a pattern with "*", such as "other:*".
     */
    String[] getMatchingNames(String pattern);

    default String get(String name) throws QueryException
    {
        return getValue(name);
    }

    default String[] findNames(String pattern)
    {
        return getMatchingNames(pattern);
    }
}
