package DalmeRa;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A statement's table and the columns it names.
 */
public class TableInfo {

  public String tableName;

  public ArrayList<SelectColumn> columns = new ArrayList<SelectColumn>();

  public String schemaName;

  /** SELECT, INSERT, UPSERT, UPDATE or DELETE. */
  public String operation;

  /** The WHERE condition, null when there is none. */
  public Criteria criteria;

  /** Table name to the alias the statement gives it (the name itself when it gives none). */
  public Hashtable<String, String> tableAliases = new Hashtable<String, String>();

  /** The SELECT an INSERT or UPSERT takes its rows from. */
  public SelectQuery selectSource;
}
