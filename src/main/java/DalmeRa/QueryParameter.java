package DalmeRa;

/**
 * A named value for an @name in a statement. The name may be given with or without the '@'.
 */
public class QueryParameter {

  public String name;
  public String value;

  public QueryParameter(String name, String value) {
    this.name = name.startsWith("@") ? name.substring(1) : name;
    this.value = value;
  }
}
