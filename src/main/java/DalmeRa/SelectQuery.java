package DalmeRa;

/**
 * A SELECT statement.
 */
public class SelectQuery extends TableInfo {
}
