package DalmeRa;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The query a connection runs: the statement, the script inputs taken from it, and the column
 * schemas of its tables by lower-cased name. It is handed to the scripts as a handler and serves
 * the item _where: the "column = value" conditions of the statement's WHERE.
 */
public class QueryState implements ScriptHandler {
   public Hashtable<String, List<ColumnInfo>> tableColumns = new Hashtable();
   public Hashtable<String, String> parameters = new Hashtable();
   public Hashtable<String, String> where = new Hashtable();
   private SqlQuery query;

   public QueryState(SqlQuery query) {
      this.query = query;
   }

   public SqlQuery getQuery() {
      return this.query;
   }

   /**
    * Adds the query's script inputs to a call's properties; a property the call already has is
    * kept.
    */
   public void applyParameters(Hashtable properties) {
      if (properties != null) {
         Enumeration<String> names = this.parameters.keys();

         while(names.hasMoreElements()) {
            String name = names.nextElement();
            if (!properties.containsKey(name)) {
               properties.put(name, this.parameters.get(name));
            }
         }
      }
   }

   public Item getItem(String name) throws QueryException {
      if (!name.equalsIgnoreCase("_where")) {
         return null;
      }

      Item item = new Item();
      for (String column : this.where.keySet()) {
         item.setAttr(column, this.where.get(column));
      }

      return item;
   }
}
