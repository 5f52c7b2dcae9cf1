package DalmeRa;

/**
 * The connection's SQL functions: the built-in ones and those it registers (SCOPE_IDENTITY). It is
 * the context criteria are reduced against before a table script runs. activate() marks enhanced
 * SQL (the supportenhancedsql property) as on.
 */
public class FunctionRegistry extends EvaluationContext {

  SharePointConnection connection;
  private boolean active = false;

  public FunctionRegistry(SharePointConnection connection) {
    this.connection = connection;
  }

  public void activate() {
    active = true;
  }

  public boolean isActive() {
    return active;
  }
}
