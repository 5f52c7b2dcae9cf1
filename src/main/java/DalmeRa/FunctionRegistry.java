package DalmeRa;

/**
 * The connection's SQL functions: the built-in ones and those it registers (SCOPE_IDENTITY). It is
 * the context criteria are reduced against before a table script runs.
 */
public class FunctionRegistry extends EvaluationContext {

  public FunctionRegistry(SharePointConnection connection) {
  }

  /**
   * Enhanced SQL (the supportenhancedsql property): the registered functions are all this
   * provider's SQL runs with, so there is nothing more to switch on.
   */
  public void activate() {
  }
}
