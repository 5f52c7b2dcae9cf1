package DalmeRa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What sys_data.rsd does for a custom list named by its Table input. GET (no command) reads the
 * list's items a page of 100 rows at a time, from the rows@next token when given; the CAMLQuery,
 * ViewId, QueryOptions and Subfolder inputs go to the request. The other commands write one item
 * through UpdateListItems: New with the inputs that name writable fields of the list (by internal
 * or display name), Update the same for the item whose ID is given, Delete the item whose ID is
 * given. Every row is output as sps:field (no ows_), the values of multi-valued fields (types
 * ending in Multi) as separate values; the last row of a page carries sps:rows@next.
 */
public abstract class SysDataOperation implements Operation {

  private final String command;

  protected SysDataOperation(String command) {
    this.command = command;
  }

  public void execute(Caller caller) throws DataException {
    String table = caller.getInput("table");
    if( BooleanParser.isEmpty(table) )
      throw new QueryException("sys_data", "The Table input is required.");
    ListsClient client = new ListsClient();
    SharePointHelper.applyConnection(caller, client);
    try {
      List<Map<String, String>> fields = client.getFields(table);
      List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
      String next = "";
      if( command == null ) {
        client.setListName(table);
        client.config("RowLimit=100");
        client.setNextPage(caller.getInput("rows@next"));
        client.setQuery(caller.getInput("camlquery"));
        String[] settings = { "viewid", "ViewId", "queryoptions", "QueryOptions", "subfolder", "Subfolder" };
        for( int i = 0; i < settings.length; i += 2 )
          if( !BooleanParser.isEmpty(caller.getInput(settings[i])) )
            client.config(settings[i + 1] + "=" + caller.getInput(settings[i]));
        client.sendRequest();
        for( int i = 0; i < client.getRowCount(); i++ )
          rows.add(client.getRow(i));
        next = client.getNextPageToken();
      }
      else {
        List<String> values = new ArrayList<String>();
        String id = caller.getInput("id");
        if( !command.equals("New") ) {
          if( BooleanParser.isEmpty(id) )
            throw new QueryException("sys_data", "The ID of the item to " + command.toLowerCase() + " is required.");
          values.add("ID");
          values.add(id);
        }
        ColumnInfo input = caller.getInputItem();
        for( String name : command.equals("Delete") ? new String[0] : input.getNames() ) {
          Map<String, String> field = field(fields, name);
          if( field != null && !"TRUE".equalsIgnoreCase(field.get("ReadOnly")) && !field.get("Name").equals("ID") ) {
            values.add(field.get("Name"));
            values.add(input.get(name));
          }
        }
        rows = client.updateListItems(table, caller.getInput("subfolder"), ListsClient.method(1, command, values.toArray(new String[0])));
        if( command.equals("Delete") )
          rows.get(0).put("ows_ID", id);
      }
      for( int i = 0; i < rows.size(); i++ ) {
        for( Map.Entry<String, String> value : rows.get(i).entrySet() ) {
          String name = value.getKey().replaceFirst("^ows_", "");
          Map<String, String> field = field(fields, name);
          if( field != null && field.get("Type").endsWith("Multi") ) {
            for( String part : value.getValue().split(";#") )
              if( part.length() > 0 )
                caller.setOutput("sps:" + name + "#", part);
          }
          else {
            caller.setOutput("sps:" + name, value.getValue());
          }
        }
        if( i == rows.size() - 1 && !BooleanParser.isEmpty(next) )
          caller.setOutput("sps:rows@next", next);
        caller.pushOutput();
      }
    }
    catch( ServiceCallException ex ) {
      throw new ListQueryException(ex);
    }
  }

  private static Map<String, String> field(List<Map<String, String>> fields, String name) {
    for( Map<String, String> f : fields )
      if( name.equalsIgnoreCase(f.get("Name")) || name.equalsIgnoreCase(f.get("DisplayName")) )
        return f;
    return null;
  }
}
