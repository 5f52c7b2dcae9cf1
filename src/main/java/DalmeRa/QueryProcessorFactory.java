package DalmeRa;

import java.util.Hashtable;

/**
 * Makes the query processor that the QueryProcessor setting names by class.
 */
public class QueryProcessorFactory {
   private static final QueryProcessorFactory INSTANCE = new QueryProcessorFactory();

   public static QueryProcessorFactory getInstance() {
      return INSTANCE;
   }

   public QueryProcessor create(Hashtable properties) throws Exception {
      return (QueryProcessor)Class.forName(AppConfig.settings.getString("QueryProcessor")).getDeclaredConstructor().newInstance();
   }
}
