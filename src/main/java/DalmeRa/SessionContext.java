package DalmeRa;

/**
 * The source an operation statement (UpsertOperation) is read from: SqlSource under the name the
 * operation classes use.
 */
public class SessionContext extends SqlSource {

  public SessionContext(String sql) throws QueryException {
    super(sql);
  }
}
