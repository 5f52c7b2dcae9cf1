package DalmeRa;

/**
 * One entry of a column filter spec such as "Tasks=Title,-Body".
 */
public class ColumnFilter {

  public String tableName;

  public String columnName;

  public FilterAction action;
}
