package DalmeRa;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A statement that writes to a table: INSERT and UPSERT (columns and VALUES, or a SELECT as
 * selectSource), UPDATE (SET column = value, WHERE) and DELETE (WHERE). operation names it; for
 * each entry of columns, values holds the value written.
 */
public class BaseStatement extends TableInfo {

  public ArrayList<Expression> values = new ArrayList<Expression>();

  public BaseStatement() {
  }

  public BaseStatement(SqlSource source) throws Exception {
    operation = source.next().toUpperCase();
    if( operation.equals("INSERT") || operation.equals("UPSERT") ) {
      source.accept("INTO");
      source.readTable(this);
      if( source.accept("(") ) {
        do {
          columns.add(new SelectColumn(source.readName()));
        } while( source.accept(",") );
        source.expect(")");
      }
      if( source.isNext("SELECT") ) {
        selectSource = source.readSelect();
      }
      else {
        source.expect("VALUES");
        source.expect("(");
        do {
          values.add(source.readExpression());
        } while( source.accept(",") );
        source.expect(")");
        if( values.size() != columns.size() )
          throw source.error("The number of values does not match the number of columns");
      }
    }
    else if( operation.equals("UPDATE") ) {
      source.readTable(this);
      source.expect("SET");
      do {
        columns.add(new SelectColumn(source.readName()));
        source.expect("=");
        values.add(source.readExpression());
      } while( source.accept(",") );
      if( source.accept("WHERE") )
        criteria = source.readCriteria();
    }
    else if( operation.equals("DELETE") ) {
      source.accept("FROM");
      source.readTable(this);
      if( source.accept("WHERE") )
        criteria = source.readCriteria();
    }
    else {
      throw new QueryException("parse", "Unsupported statement: " + operation + ".");
    }
  }

  /** A new, empty statement of the same kind. */
  protected TableInfo createNew() {
    BaseStatement statement = new BaseStatement();
    statement.operation = operation;
    return statement;
  }

  /** The values written, by column name; the inputs of the table script. NULL is written as '' and clears the column. */
  public Hashtable<String, String> getValues(EvaluationContext context) throws Exception {
    Hashtable<String, String> result = new Hashtable<String, String>();
    for( int i = 0; i < columns.size() && i < values.size(); i++ ) {
      String v = values.get(i).evaluate(context);
      result.put(columns.get(i).name, v == null ? "" : v);
    }
    return result;
  }
}
