package DalmeRa;

import java.util.Hashtable;

/**
 * What expressions and criteria are evaluated against: the SQL functions by their SQL names and,
 * when there is one, the row whose columns they read. Without a row, criteria that read columns
 * stay unevaluated (see Criteria.evaluate).
 */
public class EvaluationContext {

  protected Hashtable<String, Function> functions;
  protected ColumnInfo row;

  public EvaluationContext() {
    functions = new Hashtable<String, Function>();
    Function[] builtins = { new AbsFunction(), new CeilingFunction(), new ReplaceFunction(), new SubstringFunction(), new IsNullFunction(), new SysDateTimeFunction() };
    for( Function f : builtins )
      functions.put(f.getName().toUpperCase(), f);
  }

  /** The functions of parent over one row. */
  public EvaluationContext(EvaluationContext parent, ColumnInfo row) {
    this.functions = parent.functions;
    this.row = row;
  }

  public void register(String name, Function function) {
    functions.put(name.toUpperCase(), function);
  }

  public boolean hasRow() {
    return row != null;
  }

  /** A column of the row; "alias.column" reads the column when the row has no such name. */
  public String getColumnValue(String name) throws Exception {
    if( row == null )
      throw new QueryException("evaluate", "The column " + name + " has no row to be read from.");
    String value = row.getValue(name);
    int dot = name.indexOf('.');
    if( value == null && dot > 0 )
      value = row.getValue(name.substring(dot + 1));
    return value;
  }

  public String callFunction(String name, String[] args) throws Exception {
    Function f = functions.get(name.toUpperCase());
    if( f == null )
      throw new QueryException("evaluate", "Unknown function " + name + ".");
    return f.evaluate(null, args);
  }

  /** The output type a function's description declares (xs:type), "string" when none. */
  public String getDataType(String name) {
    Function f = functions.get(name.toUpperCase());
    String info = f == null ? "" : f.getInfo();
    int out = info.indexOf("<output");
    int type = out < 0 ? -1 : info.indexOf("xs:type='", out);
    return type < 0 ? "string" : info.substring(type + 9, info.indexOf('\'', type + 9));
  }
}
