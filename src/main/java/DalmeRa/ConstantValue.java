/*
 * An expression node that evaluates to the fixed string it was built with, ignoring the evaluation
 * context.
 */
package DalmeRa;

public class ConstantValue extends Expression {

  String value;
  public ConstantValue(String value) {
    this.value =value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String evaluate(EvaluationContext ctx) {
    return value;
  }

}
