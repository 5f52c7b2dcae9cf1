/*
 * Holds one column's definition from a CREATE TABLE statement and maps its SQL type name to a
 * script type, falling back to string for any name it does not recognise.
 */
package DalmeRa;

/**
 * One column of a CREATE TABLE statement.
 */
public class ColumnSpec {

  public String name;
  public String dataType;
  public boolean isKey = false;
  public int columnSize = -1;
  public int scale = -1;
  public boolean isNullable = true;
  public String defaultValue;
  public boolean autoIncrement = false;

  /** The script type (xs:type) for the SQL type. */
  public String getRsbDataType() {
    // Lowercasing makes every check case-blind, so VARCHAR and varchar map alike; dataType must be
    // set before this is called.
    String t = dataType.toLowerCase();
    // The endsWith test covers char, varchar and nvarchar in one check.
    if( t.endsWith("char") || t.equals("text") || t.equals("ntext") )
      return "string";
    if( t.equals("int") || t.equals("integer") || t.equals("smallint") || t.equals("tinyint") )
      return "int";
    if( t.equals("bigint") )
      return "long";
    if( t.equals("bit") || t.equals("bool") || t.equals("boolean") )
      return "boolean";
    // The startsWith test covers date, datetime and datetime2, all of which map to datetime.
    if( t.startsWith("date") || t.equals("timestamp") )
      return "datetime";
    if( t.equals("time") )
      return "time";
    if( t.equals("float") || t.equals("double") || t.equals("real") )
      return "double";
    if( t.equals("decimal") || t.equals("numeric") || t.equals("money") )
      return "decimal";
    return "string";
  }
}
