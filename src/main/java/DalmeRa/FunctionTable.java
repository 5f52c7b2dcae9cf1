package DalmeRa;

import java.util.ArrayList;

/**
 * A SELECT whose FROM names a function with arguments, as in SELECT * FROM name(arg, ...): its
 * rows describe columns (COLUMN_NAME, ISKEY), which ColumnMapper maps.
 */
public class FunctionTable extends SelectQuery {

  public ArrayList<Expression> args = new ArrayList<Expression>();
}
