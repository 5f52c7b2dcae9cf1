package DalmeRa;

/**
 * A value in a statement: a column of the row, an @parameter (bound by SqlQuery.setParameters), or,
 * in the subclasses, a constant (ConstantValue) or a function call (FormulaExpression). A null
 * result is SQL NULL.
 */
public class Expression {

  public ValueKind kind = ValueKind.String;
  public String name;
  String boundValue;
  boolean bound = false;

  public Expression() {
  }

  public Expression(ValueKind kind, String name) {
    this.kind = kind;
    this.name = name;
  }

  public String evaluate(EvaluationContext ctx) throws Exception {
    if( kind == ValueKind.Parameter ) {
      if( !bound )
        throw new QueryException("parameter", "No value was given for the parameter @" + name + ".");
      return boundValue;
    }
    if( kind == ValueKind.Column )
      return ctx.getColumnValue(name);
    return null;
  }

  public void bind(String value) {
    boundValue = value;
    bound = true;
  }

  /** True when the value depends on the row. */
  public boolean usesColumns() {
    return kind == ValueKind.Column;
  }

  public String toSql() throws Exception {
    if( kind == ValueKind.Column )
      return name;
    if( kind == ValueKind.Parameter )
      return "@" + name;
    String v = evaluate(null);
    if( v == null )
      return "NULL";
    return kind == ValueKind.String ? "'" + v.replace("'", "''") + "'" : v;
  }
}
