package DalmeRa;

import java.util.Hashtable;

/**
 * The follow-up page of a paged query: the rows@next token, the script and the call parameters.
 */
public class PageRequest {
   public String nextToken;
   public Hashtable parameters;
   public QueryState queryState;
   public String scriptPath;
}
