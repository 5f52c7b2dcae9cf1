package DalmeRa;

/**
 * A select-list entry computed by a formula, such as ABS(Price) AS p. Its name is its alias, or
 * the formula's text when it has none.
 */
public class ComputedColumn extends SelectColumn {

  protected FormulaExpression expression;

  public ComputedColumn(String name, FormulaExpression expression) {
    super(name);
    this.alias = name;
    this.kind = ColumnKind.Computed;
    this.expression = expression;
  }

  public FormulaExpression getExpression() {
    return expression;
  }
}
