package DalmeRa;

/**
 * Makes a parsed query the one its connection runs: the connection's query state holds it, and
 * the column schemas loaded for its tables are kept there.
 */
public class QueryPreparer {
   public DataDaemon daemon;
   private SharePointConnection connection;

   public QueryPreparer(SharePointConnection connection) {
      this.connection = connection;
   }

   public void prepare(SqlQuery query) {
      this.connection.pageState = new QueryState(query);
   }
}
