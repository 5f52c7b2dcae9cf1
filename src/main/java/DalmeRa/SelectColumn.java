package DalmeRa;

/**
 * A column a statement names, "*" for all, with the alias it is shown under.
 */
public class SelectColumn {

  public String name;

  public String alias;

  public ColumnKind kind = ColumnKind.Column;

  /** The value of a Constant column. */
  public ConstantValue value;

  /** The alias defaults to the name without an "alias." prefix. */
  public SelectColumn(String name) {
    this.name = name;
    this.alias = name.substring(name.lastIndexOf('.') + 1);
  }
}
