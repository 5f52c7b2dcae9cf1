package DalmeRa;

import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A WHERE condition: AND, OR and NOT over comparisons (=, <>, !=, <, >, <=, >=, [NOT] LIKE,
 * [NOT] IN, IS [NOT] NULL). Values that both read as numbers compare as numbers, others as text
 * ignoring case. A comparison with NULL is false.
 */
public class Criteria {

  public String operator;
  public Criteria left;
  public Criteria right;
  public Expression leftValue;
  public Expression rightValue;
  public List<Expression> values;

  public Criteria(String operator, Criteria left, Criteria right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  public Criteria(Expression leftValue, String operator, Expression rightValue, List<Expression> values) {
    this.leftValue = leftValue;
    this.operator = operator;
    this.rightValue = rightValue;
    this.values = values;
  }

  boolean isComparison() {
    return left == null;
  }

  /**
   * Returns Boolean.TRUE or FALSE, or, when the context has no row and parts of the condition read
   * columns, the condition reduced to those parts.
   */
  public Object evaluate(EvaluationContext ctx) throws Exception {
    if( isComparison() ) {
      if( !ctx.hasRow() && usesColumns() )
        return this;
      return compare(ctx);
    }
    Object l = left.evaluate(ctx);
    if( operator.equals("NOT") )
      return l instanceof Boolean ? (Object) !( (Boolean) l ) : new Criteria("NOT", (Criteria) l, null);
    boolean and = operator.equals("AND");
    if( l instanceof Boolean && (Boolean) l != and )
      return l;
    Object r = right.evaluate(ctx);
    if( r instanceof Boolean && (Boolean) r != and )
      return r;
    if( l instanceof Boolean )
      return r;
    if( r instanceof Boolean )
      return l;
    return new Criteria(operator, (Criteria) l, (Criteria) r);
  }

  /** Whether a row matches: the context must carry the row. */
  public boolean matches(EvaluationContext ctx) throws Exception {
    return Boolean.TRUE.equals(evaluate(ctx));
  }

  boolean usesColumns() {
    if( !isComparison() )
      return left.usesColumns() || ( right != null && right.usesColumns() );
    if( leftValue.usesColumns() || ( rightValue != null && rightValue.usesColumns() ) )
      return true;
    if( values != null )
      for( Expression e : values )
        if( e.usesColumns() )
          return true;
    return false;
  }

  private boolean compare(EvaluationContext ctx) throws Exception {
    String a = leftValue.evaluate(ctx);
    if( operator.equals("IS NULL") )
      return a == null || a.length() == 0;
    if( operator.equals("IS NOT NULL") )
      return a != null && a.length() > 0;
    if( operator.endsWith("IN") ) {
      boolean found = false;
      for( Expression e : values ) {
        String b = e.evaluate(ctx);
        if( a != null && b != null && order(a, b) == 0 )
          found = true;
      }
      return a != null && found != operator.startsWith("NOT");
    }
    String b = rightValue.evaluate(ctx);
    if( a == null || b == null )
      return false;
    if( operator.endsWith("LIKE") ) {
      StringBuilder re = new StringBuilder();
      for( char c : b.toCharArray() )
        re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
      boolean like = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(a).matches();
      return like != operator.startsWith("NOT");
    }
    int c = order(a, b);
    switch( operator ) {
      case "=":
        return c == 0;
      case "<>":
      case "!=":
        return c != 0;
      case "<":
        return c < 0;
      case ">":
        return c > 0;
      case "<=":
        return c <= 0;
      case ">=":
        return c >= 0;
    }
    throw new QueryException("criteria", "Unknown operator " + operator + ".");
  }

  private static int order(String a, String b) {
    try {
      return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
    }
    catch( NumberFormatException ex ) {
      return a.compareToIgnoreCase(b);
    }
  }

  /**
   * The "column = value" terms joined by AND at the top of the condition, with values that need
   * no row: what a table script may take as inputs. Column names lose an "alias." prefix.
   */
  public Hashtable<String, String> getInputs(EvaluationContext ctx) throws Exception {
    Hashtable<String, String> inputs = new Hashtable<String, String>();
    addInputs(inputs, ctx);
    return inputs;
  }

  private void addInputs(Hashtable<String, String> inputs, EvaluationContext ctx) throws Exception {
    if( operator.equals("AND") ) {
      left.addInputs(inputs, ctx);
      right.addInputs(inputs, ctx);
    }
    else if( operator.equals("=") ) {
      Expression column = leftValue.kind == ValueKind.Column ? leftValue : rightValue;
      Expression value = column == leftValue ? rightValue : leftValue;
      if( column.kind == ValueKind.Column && !value.usesColumns() ) {
        String v = value.evaluate(ctx);
        if( v != null )
          inputs.put(column.name.substring(column.name.indexOf('.') + 1), v);
      }
    }
  }
}
