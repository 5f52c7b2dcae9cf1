package DalmeRa;

/**
 * A computed column of the current query bound to the connection's functions: the formula's data
 * type is the one its function declares, and evaluate computes the value for a result row.
 */
public class ColumnDefinition extends ComputedColumn {

  private EvaluationContext functions;

  private ColumnDefinition(ComputedColumn column, EvaluationContext functions) {
    super(column.name, column.expression);
    this.functions = functions;
  }

  public static ColumnDefinition create(ComputedColumn column, FunctionRegistry functions, String schemaName) {
    EvaluationContext context = functions == null ? new EvaluationContext() : functions;
    column.expression.dataType = context.getDataType(column.expression.name);
    return new ColumnDefinition(column, context);
  }

  public String evaluate(ColumnInfo row) throws Exception {
    return expression.evaluate(new EvaluationContext(functions, row));
  }
}
