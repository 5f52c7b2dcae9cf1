/*
 * Builds a list of Hashtables, one per output column, each holding the requested metadata keys
 * taken from column-metadata DataRows. The two-argument constructor records the requested key
 * names and the connection. One constructor copies raw rows directly. The table constructor first
 * collects select-list aliases for SelectQuery tables, then mapRows picks metadata rows by table
 * kind: function table, lone "*", or explicit columns, where computed and constant columns get
 * synthetic rows. addMappedRow tracks seen columns and a running count, which mapRows uses at the
 * end to reject unknown select columns with a 400 error.
 */
package DalmeRa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ColumnMapper {

  /**
   * Select-list aliases, matched by index with upperColumnNames; empty for select-all or
   * non-SelectQuery tables.
   */
  private List<String> columnNames = new ArrayList();

  /**
   * Upper-cased source column names stored at the same index as their alias in columnNames.
   */
  private List<String> upperColumnNames = new ArrayList();

  /**
   * Result list with one Hashtable of metadata per mapped column, replaced by each mapRows or
   * mapRawRows call.
   */
  public List<Hashtable> rows;

  public ColumnMapper(ColumnDescriptor[] columns, Hashtable<String, List<DataRow>> tableGroup, TableInfo table, SharePointConnection sharepointConnection) throws Exception {
    this(columns, sharepointConnection);
    // table must be set before initTableColumns, which casts and reads it.
    this.table = table;
    // Only SelectQuery tables fill columnNames and upperColumnNames.
    if( table instanceof SelectQuery )
      initTableColumns();
    this.mapRows(tableGroup, table);
  }

  public ColumnMapper(ColumnDescriptor[] columns, List<DataRow> results, SharePointConnection sharepointConnection) throws DataException {
    this(columns, sharepointConnection);
    mapRawRows(results);
  }

  public ColumnMapper(ColumnDescriptor[] columns, SharePointConnection sharepointConnection) {
    // Descriptor names are copied in order, and both mapping methods later upper-case this array
    // in place.
    requestedColumns = new String[columns.length];
    int i = 0;
    for( ColumnDescriptor column : columns )
      requestedColumns[i++] = column.name;
    context = sharepointConnection;
  }

  private void initTableColumns() throws Exception {
    // A select-all query leaves the alias lists empty.
    if( SharePointMetaData.isSelectAll((SelectQuery) table) ) {
      return;
    }

    for( int j = 0; j < table.columns.size(); j++ ) {
      SelectColumn column = table.columns.get(j);
      columnNames.add(column.alias);
      upperColumnNames.add(column.name.toUpperCase());
    }
  }

  /**
   * Upper-cased original names already mapped; checked after mapping to confirm that every select
   * column was found.
   */
  List<String> seenColumns = new ArrayList<String>();

  /**
   * Maps an alias back to its upper-cased source name, ignoring case; for example, alias "total"
   * on column amount yields "AMOUNT". Names that match no alias are returned unchanged.
   */
  protected String resolveColumnName(String columnName) {
    for( int i = 0; i < columnNames.size(); i++ ) {
      if( columnNames.get(i).equalsIgnoreCase(columnName) )
        return upperColumnNames.get(i);
    }
    return columnName;
  }

  private void mapRows(Hashtable<String, List<DataRow>> tableGroup, TableInfo table) throws Exception {
    rows = new ArrayList<Hashtable>();
    // An empty group yields no rows and also skips the column-existence check at the end.
    if( tableGroup.size() < 1 )
      return;
    // Upper-casing the request keys here makes addMappedRow store upper-case keys as well.
    for( int j = 0; j < requestedColumns.length; j++ ) {
      requestedColumns[j] = requestedColumns[j].toUpperCase();
    }
    // Function tables map the listed columns in select order or, when there is no list, every row
    // whose ISKEY converts to true.
    if( table instanceof FunctionTable ) {
      List<DataRow> dataRows = tableGroup.get(table.tableName.toLowerCase());
      if( table.columns.size() > 0 ) {
        for( SelectColumn sc : table.columns ) {
          for( DataRow r : dataRows ) {
            String columnName = r.getValue("COLUMN_NAME");
            if( columnName.equalsIgnoreCase(sc.name) ) {
              // The break keeps only the first metadata row whose COLUMN_NAME matches.
              addMappedRow(columnName, columnName, requestedColumns, rows, r);
              break;
            }
          }
        }
      }
      else {
        for( DataRow r : dataRows ) {
          if( ValueConverter.toBoolean(r.getValue("ISKEY")) ) {
            String columnName = r.getValue("COLUMN_NAME");
            addMappedRow(columnName, columnName, requestedColumns, rows, r);
          }
        }
      }
    }
    else if( table.columns.size() == 1 && table.columns.get(0).name.equals("*") ) {
      List<DataRow> rs = tableGroup.get(table.tableName.toLowerCase());
      for( DataRow r : rs ) {
        String columnName = r.getValue("COLUMN_NAME");
        addMappedRow(columnName, columnName, requestedColumns, rows, r);
      }
    }
    else {
      for( int j = 0; j < columnNames.size(); j++ ) {
        String columnName = columnNames.get(j);
        String originalName = upperColumnNames.get(j);
        // A column with a computed definition on the connection gets a synthetic metadata row
        // instead of a lookup.
        ComputedColumn cc = context == null ? null : context.getColumnDefinition(columnName);
        if( cc != null ) {
          FormulaExpression exp = cc.getExpression();

          // Size starts from the connection's default, or the metadata default when there is no
          // connection. A SizedExpression overrides the size when it is positive and the scale
          // when it is non-negative; for example, size 0 with scale 2 keeps the default size and
          // gives scale "2".
          String columnSize = context != null ? "" + context.getDefaultColumnSize() : SharePointMetaData.defaultColumnLength;
          String numberScale = "6";
          if( exp instanceof SizedExpression ) {
            SizedExpression se = (SizedExpression) exp;
            if( se.size > 0 ) {
              columnSize = "" + se.size;
            }
            if( se.scale >= 0 ) {
              numberScale = "" + se.scale;
            }
          }
          // count serves as the ordinal of the synthetic row and equals the number of rows mapped
          // so far.
          DataRow dr = SharePointMetaData.buildColumnRow(this.table.tableName, originalName, columnSize, this.count, exp.dataType, false, false, null, "This column is automatically generated and maps to the formula " + exp.formula, null, numberScale, false, null, false);

          addMappedRow(columnName, originalName, requestedColumns, rows, dr);
        }
        else {
          // Constants also get a synthetic row; any other column is looked up in the table group.
          ConstantValue cv = context == null ? null : context.getConstantValue(columnName);
          if( cv == null ) {
            String tableName = table.tableName;
            int loc = -1;
            // a "prefix.column" name refers to a table by its alias
            if( ( loc = originalName.indexOf('.') ) > -1 ) {
              tableName = originalName.substring(0, loc);
              // The alias map is keyed by table name, so this finds the key whose value equals the
              // prefix; for example, C.TITLE with {Customers: c} searches the Customers group for
              // TITLE. With no match the prefix itself is used as the table name.
              for( Map.Entry<String, String> e : this.table.tableAliases.entrySet() ) {
                if( e.getValue().equalsIgnoreCase(tableName) ) {
                  tableName = e.getKey();
                  break;
                }
              }
              originalName = originalName.substring(loc + 1);
            }
            // Group keys are lower-cased table names.
            List<DataRow> rs = tableGroup.get(tableName.toLowerCase());
            for( int i = 0; i < rs.size(); i++ ) {
              DataRow r = rs.get(i);
              String rowColumnName = r.getValue("COLUMN_NAME");
              if( rowColumnName.equalsIgnoreCase(originalName) ) {
                // The unsplit upper-case name is recorded, so a prefixed column is marked as seen
                // under its full C.TITLE form, which is the form the final check compares against.
                addMappedRow(columnName, upperColumnNames.get(j), requestedColumns, rows, r);
                break;
              }
            }
          }
          else {
            String typeName = "string";
            // Numeric constants are typed int when the text parses as an int and double otherwise;
            // "42" gives int, while "4.2" or a value beyond int range gives double.
            if( cv.kind == ValueKind.Number ) {
              try {
                Integer.parseInt(cv.value);
                typeName = "int";
              }
              catch( Exception ex ) {
                typeName = "double";
              }
            }
            else if( cv.kind == ValueKind.Bool ) {
              typeName = "bool";
            }
            DataRow r = SharePointMetaData.buildColumnRow(table.tableName, originalName, this.count, typeName, false, false, "This column ia automatically generated and maps to a constant.");
            addMappedRow(columnName, originalName, requestedColumns, rows, r);
          }
        }
      }
    }
    // The ordinal counter is reset so that the next mapping starts from zero.
    this.count = 0;
    // Every select column except "*" must have been mapped, compared by its unquoted upper-case
    // name; otherwise a 400 error names the column.
    for( SelectColumn sc : table.columns ) {
      String name = SqlNames.unquote(sc.name);
      boolean found = seenColumns.contains(name.toUpperCase());
      if( !found && !name.equals("*") ) {
        throw ErrorFactory.create(400, "Column \"" + sc.name + "\" doesn't exist.");
      }
    }
  }

  /**
   * Copies only the requested keys from each raw row: COLUMN_NAME is stored without a null check,
   * and other keys are stored only when non-null.
   */
  private void mapRawRows(List<DataRow> rawRows) throws DataException {
    rows = new ArrayList<Hashtable>();
    if( rawRows.size() < 1 )
      return;
    for( int j = 0; j < requestedColumns.length; j++ )
      requestedColumns[j] = requestedColumns[j].toUpperCase();

    for( DataRow dataRow : rawRows ) {
      Hashtable row = new Hashtable();
      for( String key : requestedColumns ) {
        if( key.equalsIgnoreCase("COLUMN_NAME") ) {
          row.put(key.toUpperCase(), dataRow.getValue(key));
        }
        else {
          String value = dataRow.getValue(key);
          if( value != null ) {
            row.put(key.toUpperCase(), value);
          }
        }
      }
      rows.add(row);
    }
  }

  /**
   * Marks origColName as seen and then builds one output row. Keys COLUMN_NAME and ColumnName
   * receive columnName, any other requested key copies its non-null value from r, and count rises
   * by one per row.
   */
  @SuppressWarnings( { "unchecked", "rawtypes" })
  private void addMappedRow(String columnName, String origColName, String[] requestedColumns, List<Hashtable> rows, DataRow r) throws DataException {
    if( !seenColumns.contains(origColName.toUpperCase()) ) {
      seenColumns.add(origColName.toUpperCase());
    }
    Hashtable row = new Hashtable();
    for( String key : requestedColumns )
      if( ( key.equalsIgnoreCase("COLUMN_NAME") ) || ( key.equalsIgnoreCase("ColumnName") ) ) {
        row.put(key, columnName);
      }
      else if( r.getValue(key) != null )
        row.put(key, r.getValue(key));
    rows.add(row);
    this.count += 1;
  }

  /**
   * Requested metadata keys, upper-cased in place once mapping begins.
   */
  protected String[] requestedColumns;

  /**
   * Optional connection that supplies computed and constant column definitions and the default
   * column size; when null, both lookups are skipped.
   */
  private SharePointConnection context;

  protected TableInfo table;

  /**
   * Number of rows mapped so far, used as the ordinal of synthetic rows.
   */
  int count = 0;
}
