package DalmeRa;

import java.util.List;

/**
 * A formula whose result has a known column size (SUBSTRING with a constant length) and, for
 * numbers, scale; 0 and -1 mean unknown.
 */
public class SizedExpression extends FormulaExpression {

  public int size = 0;
  public int scale = -1;

  public SizedExpression(String name, List<Expression> args, int size) throws Exception {
    super(name, args);
    this.size = size;
  }
}
