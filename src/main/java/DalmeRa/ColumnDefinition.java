package DalmeRa;

/**
 * A computed column of the current query bound to the connection's functions: the formula's data
 * type is the one its function declares, and evaluate computes the value for a result row.
 */
public class ColumnDefinition extends ComputedColumn {

  private EvaluationContext functions;
  public String schemaName;

  private ColumnDefinition(ComputedColumn column, EvaluationContext functions, String schemaName) {
    super(column.name, column.expression);
    this.alias = column.alias;
    this.functions = functions;
    this.schemaName = schemaName;
  }

  public static ColumnDefinition create(ComputedColumn column, FunctionRegistry functions, String schemaName) {
    EvaluationContext context = functions == null ? new EvaluationContext() : functions;
    column.expression.dataType = context.getDataType(column.expression.name);
    return new ColumnDefinition(column, context, schemaName);
  }

  public String evaluate(ColumnInfo row) throws Exception {
    return expression.evaluate(new EvaluationContext(functions, row));
  }
}
