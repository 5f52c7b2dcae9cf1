package DalmeRa;

/**
 * Takes the rows of a list or field query one by one (ProcedureCaller.run hands each to onRow).
 */
public interface ColumnWriterListener extends Listener
{
	void addColumn(ColumnInfo column) throws QueryException;

	default void onRow(ColumnInfo row) throws QueryException
	{
		addColumn(row);
	}
}
