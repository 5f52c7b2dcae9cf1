package DalmeRa;

/**
 * A SELECT whose rows describe columns (COLUMN_NAME, ISKEY), as ColumnMapper maps them. The
 * grammar here names tables only, so no statement is parsed into one.
 */
public class FunctionTable extends SelectQuery {
}
