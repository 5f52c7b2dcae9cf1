package DalmeRa;

import java.util.ArrayList;
import java.util.List;

/**
 * A call of an SQL function by its SQL name, such as SUBSTRING(Title, 1, 3). formula is its SQL
 * text; dataType the type the function declares for its output ("string" when it declares none).
 */
public class FormulaExpression extends Expression {

  public List<Expression> args = new ArrayList<Expression>();
  public String formula;
  public String dataType = "string";

  public FormulaExpression(String name, List<Expression> args) throws Exception {
    this.name = name.toUpperCase();
    this.args = args;
    StringBuilder sb = new StringBuilder(this.name).append('(');
    for( int i = 0; i < args.size(); i++ )
      sb.append(i > 0 ? ", " : "").append(args.get(i).toSql());
    formula = sb.append(')').toString();
  }

  @Override
  public String evaluate(EvaluationContext ctx) throws Exception {
    String[] values = new String[args.size()];
    for( int i = 0; i < values.length; i++ )
      values[i] = args.get(i).evaluate(ctx);
    return ctx.callFunction(name, values);
  }

  @Override
  public boolean usesColumns() {
    for( Expression e : args )
      if( e.usesColumns() )
        return true;
    return false;
  }

  @Override
  public String toSql() {
    return formula;
  }
}
