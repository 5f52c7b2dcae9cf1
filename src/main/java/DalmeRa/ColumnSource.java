package DalmeRa;

/**
 * Writes the column rows of a table (sys_tablecolumns) from the columns it has gathered.
 */
public interface ColumnSource
{
	void writeColumns(String tableName, String baseTemplate) throws DataException;
}
