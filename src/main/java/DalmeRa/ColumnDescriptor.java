package DalmeRa;

/**
 * A column of a metadata result: its name, size and java.sql.Types code.
 */
public class ColumnDescriptor {

  public String name;

  public int size;

  public int type;

  public ColumnDescriptor(String name, int size, int type) {
    this.name = name;
    this.size = size;
    this.type = type;
  }
}
