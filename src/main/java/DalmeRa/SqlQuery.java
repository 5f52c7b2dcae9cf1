package DalmeRa;

import java.util.List;

/**
 * One parsed SQL statement: a SELECT (getSelect), a write (getWriteStatement: INSERT, UPSERT,
 * UPDATE, DELETE) or a CREATE TABLE (getTableDefinition). tableRefs is the source it was read
 * from, whose names hold every table the statement names.
 */
public class SqlQuery {

  public SqlSource tableRefs;
  private SelectQuery select;
  private BaseStatement writeStatement;
  private TableDefinition tableDefinition;

  public static SqlQuery parse(String sql) throws Exception {
    SqlQuery query = new SqlQuery();
    SessionContext source = new SessionContext(sql);
    query.tableRefs = source;
    String first = source.peek().toUpperCase();
    if( first.equals("SELECT") )
      query.select = source.readSelect();
    else if( first.equals("INSERT") )
      query.writeStatement = new InsertStatement(source);
    else if( first.equals("UPSERT") )
      query.writeStatement = new UpsertOperation(source);
    else if( first.equals("UPDATE") || first.equals("DELETE") )
      query.writeStatement = new BaseStatement(source);
    else if( first.equals("CREATE") )
      query.tableDefinition = source.readTableDefinition();
    else
      throw source.error("SELECT, INSERT, UPSERT, UPDATE, DELETE or CREATE TABLE expected");
    if( !source.atEnd() )
      throw source.error("Unexpected text");
    return query;
  }

  public SelectQuery getSelect() {
    return select;
  }

  public BaseStatement getWriteStatement() {
    return writeStatement;
  }

  public TableDefinition getTableDefinition() {
    return tableDefinition;
  }

  /** The statement's table: the SELECT or the write statement. */
  public TableInfo getStatement() {
    return select != null ? select : writeStatement;
  }

  /** Gives each @name its value; a parameter left without one fails when it is evaluated. */
  public void setParameters(List<QueryParameter> parameters) {
    if( parameters == null )
      return;
    for( Expression e : tableRefs.parameters )
      for( QueryParameter p : parameters )
        if( p.name.equalsIgnoreCase(e.name) )
          e.bind(p.value);
  }

  public String toSql() {
    return tableRefs.sql;
  }
}
