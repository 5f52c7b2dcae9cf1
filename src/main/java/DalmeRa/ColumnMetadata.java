package DalmeRa;

/**
 * A column a statement uses, by name.
 */
public class ColumnMetadata {

  private String name;

  public ColumnMetadata(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
