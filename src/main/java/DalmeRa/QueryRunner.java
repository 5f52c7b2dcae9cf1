package DalmeRa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Runs a parsed statement on its connection by running the table's script: GET for a SELECT,
 * POST for INSERT, MERGE for UPDATE (and UPSERT with its keys given), DELETE for DELETE. The
 * script inputs the statement gives (the values written, the keys, the "column = value"
 * conditions, which it also reads as the item _where) reach the script through the query state
 * the connection holds while it runs; the conditions are applied to the rows too, except those
 * on the script's INPUT columns, which the rows don't carry. An UPDATE or DELETE whose WHERE
 * names no key value first reads the rows it matches and then writes each by its keys.
 */
public class QueryRunner {
   public enum SchemaType { ADO_NET_SCHEMA, SYS_SCRIPT_SCHEMA }

   private SharePointConnection connection;

   public QueryRunner(SharePointConnection connection) {
      this.connection = connection;
   }

   public DataResultSet execute(SqlQuery query, List<QueryParameter> parameters) throws Exception {
      query.setParameters(parameters);
      this.connection.loadQueryMetadata(query);
      TableInfo statement = query.getStatement();
      if (statement == null) {
         throw ErrorFactory.create("QueryException", "CREATE TABLE is not supported: the lists of a SharePoint site are made on the site.", new Object[0]);
      }

      EvaluationContext functions = this.connection.functionRegistry != null ? this.connection.functionRegistry : new EvaluationContext();
      QueryState previous = this.connection.pageState;
      this.connection.clearPendingPage();

      try {
         if (BooleanParser.isEmpty(statement.tableName)) {
            // A SELECT without FROM, such as SELECT SCOPE_IDENTITY(): one row of its computed values.
            List<ColumnInfo> rows = new ArrayList();
            rows.add(RowFactory.createRow());
            DataResultSet result = QueryExecutor.createResultSet(rows, this.resultColumns(statement, "", new ArrayList()), this.connection);
            result.query = query.getSelect();
            this.connection.setResult(result);
            return result;
         }

         String table = statement.tableName;
         Boolean[] isData = new Boolean[1];
         String path = this.connection.resolveSchemaFile(table, true, isData);
         Set<String> inputs = this.inputNames(path);
         QueryState state = this.newState(query, table, isData[0]);
         List<ColumnInfo> columns = this.connection.getColumnSchema(table, SchemaType.ADO_NET_SCHEMA);
         validate(statement, columns, inputs);
         // Each statement's result replaces the last one's.
         DataResultSet result = query.getSelect() != null ? this.select(statement, path, columns, inputs, functions, state) : this.write(query, (BaseStatement)statement, path, isData[0], columns, inputs, functions);
         this.connection.setResult(result);
         return result;
      } finally {
         this.connection.pageState = previous;
      }
   }

   /**
    * The names of the script's INPUT parameters, upper-cased.
    */
   private Set<String> inputNames(String path) throws Exception {
      Set<String> inputs = new HashSet();

      for(ColumnInfo info : this.connection.getProcedureInfoByName(path)) {
         if ("INPUT".equalsIgnoreCase(info.getValue("info:type")) && info.getValue("info:name") != null) {
            inputs.add(info.getValue("info:name").toUpperCase());
         }
      }

      return inputs;
   }

   private QueryState newState(SqlQuery query, String table, boolean isData) {
      QueryState state = new QueryState(query);
      this.connection.pageState = state;
      // sys_data serves every custom list and takes the list's name as its Table input.
      if (isData) {
         state.parameters.put("Table", table);
      }

      return state;
   }

   /**
    * Runs the script with GET once; the rows are read by the result set, which reads the further
    * pages while the last row of a page carries rows@next.
    */
   private DataResultSet select(TableInfo select, String path, List<ColumnInfo> columns, Set<String> inputs, EvaluationContext functions, QueryState state) throws Exception {
      if (select.criteria != null) {
         state.where.putAll(select.criteria.getInputs(functions));
         state.parameters.putAll(state.where);
      }

      this.connection.pageState = state;
      Hashtable props = new Hashtable();
      Vector rows = this.connection.callProcedure(path, props, 0, CallType.CALL_TABLE_DATA);
      DataResultSet result = QueryExecutor.createResultSet(RowFactory.toList(rows), this.resultColumns(select, select.tableName, columns), this.connection);
      // The criteria as the connection reduced them before the script ran.
      Criteria filter = strip(select.criteria, inputs, false);
      if (filter != null) {
         result.setFilter(filter, functions);
      }

      if (rows.size() > 0) {
         this.connection.setNextPage((ColumnInfo)rows.lastElement(), props, path, state);
         result.nextPage = this.connection.pendingPage;
      }

      if (select instanceof SelectQuery) {
         result.query = (SelectQuery)select;
      }

      return result;
   }

   private DataResultSet write(SqlQuery query, BaseStatement statement, String path, boolean isData, List<ColumnInfo> columns, Set<String> inputs, EvaluationContext functions) throws Exception {
      String operation = statement.operation.toUpperCase();
      Set<String> keys = new HashSet();

      for(ColumnInfo column : columns) {
         if (BooleanParser.parseBoolean(column.getValue("IsKey"), false)) {
            keys.add(column.getValue("COLUMN_NAME").toUpperCase());
         }
      }

      // Each entry is the inputs of one call: the values written and the keys of the row.
      List<Hashtable<String, String>> calls = new ArrayList();
      Hashtable<String, String> given = statement.criteria == null ? new Hashtable() : statement.criteria.getInputs(functions);
      if (statement.selectSource != null) {
         String from = statement.selectSource.tableName;
         Boolean[] fromData = new Boolean[1];
         String fromPath = this.connection.resolveSchemaFile(from, true, fromData);
         Set<String> fromInputs = this.inputNames(fromPath);
         List<ColumnInfo> fromColumns = this.connection.getColumnSchema(from, SchemaType.ADO_NET_SCHEMA);
         validate(statement.selectSource, fromColumns, fromInputs);
         DataResultSet source = this.select(statement.selectSource, fromPath, fromColumns, fromInputs, functions, this.newState(query, from, fromData[0]));

         while(source.next()) {
            Hashtable<String, String> values = new Hashtable();

            for(int i = 1; i <= source.getColumnCount(); ++i) {
               String name = statement.columns.size() >= i ? statement.columns.get(i - 1).name : source.getColumnName(i);
               if (source.getString(i) != null) {
                  values.put(name, source.getString(i));
               }
            }

            calls.add(values);
         }
      } else if (operation.equals("INSERT") || operation.equals("UPSERT")) {
         calls.add(statement.getValues(functions));
      } else {
         if (!keys.isEmpty() && upper(given.keySet()).containsAll(keys) && strip(statement.criteria, keys, true) == null) {
            calls.add(given);
         } else {
            DataResultSet matched = this.select(statement, path, columns, inputs, functions, this.newState(query, statement.tableName, isData));

            while(matched.next()) {
               Hashtable<String, String> target = new Hashtable();

               for(int i = 1; i <= matched.getColumnCount(); ++i) {
                  if (keys.contains(matched.getColumnName(i).toUpperCase()) && matched.getString(i) != null) {
                     target.put(matched.getColumnName(i), matched.getString(i));
                  }
               }

               calls.add(target);
            }
         }

         if (operation.equals("UPDATE")) {
            Hashtable<String, String> values = statement.getValues(functions);

            for(Hashtable<String, String> call : calls) {
               call.putAll(values);
            }
         }
      }

      int affected = 0;
      List<ColumnInfo> returned = new ArrayList();
      List<ColumnInfo> inserted = new ArrayList();

      for(Hashtable<String, String> call : calls) {
         int context = operation.equals("DELETE") ? 3 : operation.equals("UPDATE") || operation.equals("UPSERT") && !keys.isEmpty() && upper(call.keySet()).containsAll(keys) ? 2 : 1;
         QueryState state = this.newState(query, statement.tableName, isData);
         state.parameters.putAll(call);
         state.where.putAll(given);
         List<ColumnInfo> rows = RowFactory.toList(this.connection.callProcedure(path, new Hashtable(), context, CallType.CALL_TABLE_DATA));
         affected += rows.size();
         returned.addAll(rows);
         if (context == 1) {
            inserted.addAll(rows);
         }
      }

      // SCOPE_IDENTITY reads the rows of the last statement that inserted any.
      if (!inserted.isEmpty()) {
         this.connection.setLastResults(operation, inserted);
      }

      return new UpdateResultSet(returned, this.resultColumns(statement, statement.tableName, columns), this.connection, affected);
   }

   /**
    * Checks through validateQueryColumn the columns a statement names in its WHERE and, for a
    * write, the columns it writes (resultColumns checks a select list); the script's inputs pass.
    */
   private static void validate(TableInfo statement, List<ColumnInfo> columns, Set<String> inputs) throws Exception {
      List<String> names = new ArrayList();
      columnNames(statement.criteria, names);
      if (!(statement instanceof SelectQuery)) {
         for(SelectColumn c : statement.columns) {
            names.add(c.name);
         }
      }

      for(String name : names) {
         if (!inputs.contains(name.substring(name.lastIndexOf('.') + 1).toUpperCase())) {
            SharePointMetaData.validateQueryColumn(name, columns, columns);
         }
      }
   }

   private static void columnNames(Criteria c, List<String> names) {
      if (c != null) {
         columnNames(c.left, names);
         columnNames(c.right, names);
         List<Expression> values = new ArrayList(Arrays.asList(c.leftValue, c.rightValue));
         if (c.values != null) {
            values.addAll(c.values);
         }

         columnNames(values, names);
      }
   }

   private static void columnNames(List<Expression> values, List<String> names) {
      for(Expression e : values) {
         if (e instanceof FormulaExpression) {
            columnNames(((FormulaExpression)e).args, names);
         } else if (e != null && e.kind == ValueKind.Column) {
            names.add(e.name);
         }
      }
   }

   /**
    * The column rows of the result: a SELECT's list ("*" for every column but the script's
    * inputs), under the names it gives them; a write returns every column.
    */
   private List<ColumnInfo> resultColumns(TableInfo statement, String table, List<ColumnInfo> columns) throws Exception {
      List<ColumnInfo> result = new ArrayList();
      List<SelectColumn> selected = statement instanceof SelectQuery ? statement.columns : new ArrayList();
      if (!(statement instanceof SelectQuery)) {
         selected.add(new SelectColumn("*"));
      }

      for(SelectColumn c : selected) {
         if (c.kind != ColumnKind.Column) {
            ColumnDefinition computed = this.connection.getColumnDefinition(c.name);
            result.add(SharePointMetaData.buildColumnRow(table, c.name, result.size(), computed != null ? computed.expression.dataType : "string", false, true));
            continue;
         }

         boolean all = c.name.equals("*") || c.name.endsWith(".*");
         String name = c.name.substring(c.name.lastIndexOf('.') + 1);
         boolean found = false;

         for(ColumnInfo column : columns) {
            if (all ? !"INPUT".equalsIgnoreCase(column.getValue("info:type")) : name.equalsIgnoreCase(column.getValue("COLUMN_NAME"))) {
               ColumnInfo copy = new RowImpl(Item.copy(((RowImpl)column).getItem(), false));
               if (!all) {
                  copy.setValue("COLUMN_NAME", c.alias);
               }

               result.add(copy);
               found = true;
            }
         }

         if (!found && !all) {
            SharePointMetaData.validateQueryColumn(c.name, columns, columns);
         }
      }

      return result;
   }

   /**
    * The criteria without the comparisons on the named columns (only their "=" ones when
    * equalsOnly) that are joined by AND at the top; null when nothing is left.
    */
   static Criteria strip(Criteria c, Set<String> names, boolean equalsOnly) {
      if (c == null) {
         return null;
      } else if (c.left != null) {
         if (!c.operator.equals("AND")) {
            return c;
         }

         Criteria l = strip(c.left, names, equalsOnly);
         Criteria r = strip(c.right, names, equalsOnly);
         return l == null ? r : r == null ? l : new Criteria("AND", l, r);
      }

      Expression column = c.leftValue.kind == ValueKind.Column ? c.leftValue : c.rightValue;
      boolean named = column != null && column.kind == ValueKind.Column && names.contains(column.name.substring(column.name.indexOf('.') + 1).toUpperCase());
      return named && (!equalsOnly || c.operator.equals("=")) ? null : c;
   }

   private static Set<String> upper(Set<String> names) {
      Set<String> result = new HashSet();

      for(String name : names) {
         result.add(name.toUpperCase());
      }

      return result;
   }
}
