/*
 * Writes one output row per column of a list. It first finds the list's internal name and base
 * template from its display name, then loads the list's fields and turns each one into a row with
 * its type, key, hidden and read-only flags. Both queries report their rows through addColumn,
 * which fills the inherited columns vector that writeColumns then reads. Connection settings
 * decide which columns are skipped, how names are formed and whether extra ID rows are written.
 */
package DalmeRa;

import java.util.Hashtable;

public class ListColumnWriter extends ListWriterBase implements ColumnSource, ColumnWriterListener
{
   /**
    * Maps each name passed to uniqueName to how many times it has been requested.
    */
   private Hashtable columnCache = new Hashtable();

   public void write( Caller source ) throws DataException
   {
      init( source );

      String tableName = source.getParam( "TableName" );
      ServiceRegistry services = ( ServiceRegistry )source.getGlobal( "language.service" );
      ColumnInfo connection = services.getRow( "_connection" );

      options.put( "connectionobject", connection.get( "connectionobject" ) );
      options.put( "tablename", source.getParam( "tablename" ) ); // Is the display name of the list.
      // Emptied so that addColumn collects only the rows of this query.
      columns.clear();

      ( ( ProcedureCaller )source ).run( new ListColumnsQuery(), options, this );

      String baseTemplate = "";

      for ( int i = 0; i < columns.size(); i++ )
      {
         ColumnInfo column = ( ColumnInfo )columns.get( i );

         // Matches case-insensitively, so 'tasks' matches a row whose tablename is 'Tasks'; the
         // first match wins.
         if ( column.get( "tablename" ).toLowerCase().equals( tableName.toLowerCase() ) )
         {
            // Now we know the core table name (ie. not display name)
            options.put( "list", column.get( "internaltablename" ) );
            options.put( "query:table", column.get( "internaltablename" ) );
            baseTemplate = column.get( "basetemplate" );
            break;
         }
      }

      // When no internal name was found, the given name is used for both settings.
      if ( BooleanParser.isEmpty( options.get( "list" ) ) )
      {
         options.put( "list", tableName );
         options.put( "query:table", tableName );
      }

      // Cleared again so the field rows replace the list rows before writeColumns reads them.
      columns.clear();

      ( ( ProcedureCaller )source ).run( new ListFieldsQuery(), options, this );
      // baseTemplate stays empty when nothing matched, so the DocumentLibrary special cases do not
      // apply.
      writeColumns( tableName, baseTemplate );
   }

   public void writeColumns( String tableName, String baseTemplate )
   throws DataException
   {
      // A fresh map on each call keeps name suffixes from running on across lists.
      columnCache = new Hashtable();

      ServiceRegistry services = ( ServiceRegistry )output.getGlobal( "language.service" );
      ColumnInfo connection = services.getRow( "_connection" );

      // The second argument is the default: hidden columns off, predefined columns on, simple
      // names off, lookup fields on, display names off.
      boolean showHidden = BooleanParser.parse( connection.get( "showhiddencolumns" ), false );
      boolean showPredefined = BooleanParser.parse( connection.get( "showpredefinedcolumns" ), true );
      boolean simpleNames = BooleanParser.parse( connection.get( "usesimplenames" ), false );
      boolean getLookups = BooleanParser.parse( connection.get( "getlookupfields" ), true );
      boolean getDisplay = BooleanParser.parse( connection.get( "usedisplaynames" ), false );
      String calculatedType = connection.get( "calculateddatatype" );

      for ( int i = 0; i < columns.size(); i++ )
      {
         ColumnInfo column = ( ColumnInfo )columns.get( i );
         boolean isKey = BooleanParser.parse( column.get( "iskey" ), false );
         boolean hidden = BooleanParser.parse( column.get( "hidden" ), false );
         boolean fromBaseType = BooleanParser.parse( column.get( "frombasetype" ), false );
         String columnName = column.get( "displayname" );

         // The display name is used only when usedisplaynames is on and it is not empty.
         if ( BooleanParser.isEmpty( columnName ) || !getDisplay )
            columnName = column.get( "name" );

         // Key columns are never filtered out, and a DocumentLibrary fileref column is kept even
         // when it is hidden or predefined.
         if ( !isKey )
         {
            if ( baseTemplate.equals( "DocumentLibrary" ) && columnName.toLowerCase().equals( "fileref" ) )
            {
               // Keep fileref from document library.
            }
            else if ( ( hidden && !showHidden ) || ( fromBaseType && !showPredefined ) )
            {
               // Skip hidden and predefined columns.
               continue;
            }
         }

         // Names are converted before the duplicate check, so two columns that convert to the same
         // text still get distinct names.
         if ( simpleNames )
            columnName = uniqueName( BooleanParser.simpleName( columnName ) );
         else
            columnName = uniqueName( BooleanParser.internalName( columnName ) );

         // Lowercased only for the comparisons; datasourcedatatype keeps the original case.
         String columnType = column.get( "type" ).toLowerCase();

         // User and lookup columns are only written when lookup fields are requested; their ID columns are written below either way.
         if ( !( columnType.equals( "user" ) || columnType.equals( "lookup" ) ) || getLookups )
         {
            // Handle name column.
            output.setField( "hidden", "" + hidden );
            output.setField( "frombasetype", "" + fromBaseType );
            output.setField( "datasourcedatatype", column.get( "type" ) );
            output.setField( "displayname", columnName );

            // Manage fileref key as a special case.
            if ( baseTemplate.equals( "DocumentLibrary" ) && columnName.toLowerCase().equals( "fileref" ) )
               output.setField( "iskey", "true" );
            else
               output.setField( "iskey", "" + isKey );

            output.setField( "isreadonly", "" + BooleanParser.parse( column.get( "readonly" ), false ) );
            output.setField( "internalcolumnname", column.get( "name" ) );
            output.setField( "columnname", columnName );
            output.setField( "description", columnName + " of type " + column.get( "type" ) );

            // A configured calculateddatatype overrides every calculated type, e.g. 'Double' turns
            // calculated(currency) into double. The calculated cases below apply only when that
            // setting is empty.
            if ( columnType.startsWith( "calculated" ) && !BooleanParser.isEmpty( calculatedType ) )
            {
               // If calculated values are set to a certain type, then we'll handle them as such.
               output.setField( "systemdatatype", calculatedType.toLowerCase() );
            }
            else if ( columnType.equals( "number" ) || columnType.equals( "calculated(number)" ) || columnType.equals( "currency" ) || columnType.equals( "calculated(currency)" ) )
               output.setField( "systemdatatype", "double" );
            else if ( columnType.equals( "integer" ) )
               output.setField( "systemdatatype", "int" );
            else if ( columnType.equals( "boolean" ) )
               output.setField( "systemdatatype", "boolean" );
            else if ( columnType.equals( "datetime" ) || columnType.equals( "calculated(datetime)" ) )
               output.setField( "systemdatatype", "datetime" );
            else
               output.setField( "systemdatatype", "string" );

            // Only page content columns of the pages list get a column size.
            if ( tableName.toLowerCase().equals( "pages" ) && ( BooleanParser.simpleName( columnName ).toLowerCase().equals( "page_content" ) || BooleanParser.simpleName( columnName ).toLowerCase().equals( "publishingpagecontent" ) ) )
               output.setField( "columnsize", "10000" );

            output.commit();
         }

         // The ID row is written for user and lookup columns even when getlookupfields is off, and
         // for taxonomy columns in addition to their main row. For example, a User column named
         // Author gives an Author row, when lookups are on, and always an Author_ID string row.
         if ( columnType.equals( "user" ) || columnType.equals( "lookup" ) || columnType.equals( "taxonomyfieldtype" ) )
         {
            // Handle special ID columns of lookup.
            columnName = uniqueName( columnName + "_ID" );

            output.setField( "hidden", "" + hidden );
            output.setField( "frombasetype", "" + fromBaseType );
            output.setField( "datasourcedatatype", column.get( "type" ) + "_id" );
            output.setField( "displayname", columnName );
            output.setField( "iskey", "" + isKey );
            output.setField( "isreadonly", "" + BooleanParser.parse( column.get( "readonly" ), false ) );
            output.setField( "internalcolumnname", column.get( "name" ) );
            output.setField( "columnname", columnName );
            output.setField( "description", "The id value of " + column.get( "name" ) + "." );
            output.setField( "systemdatatype", "string" );

            output.commit();
         }
      }
   }

   /**
    * Returns the name unchanged the first time and appends the running count after that: three
    * requests for 'Title' give 'Title', 'Title2' and 'Title3'. Only the base name is counted.
    */
   private String uniqueName( String columnName )
   {
      if ( columnCache.containsKey( columnName ) )
      {
         String columnNameTemp = columnName;
         int count = ( ( Integer )columnCache.get( columnNameTemp ) ).intValue() + 1;
         columnName = columnName + count;

         columnCache.remove( columnNameTemp );
         columnCache.put( columnNameTemp, count );
      }
      else
         columnCache.put( columnName, 1 );

      return columnName;
   }

   /** Return information about the method. */
   public String getInfoXml()
   {
      // Describes the wildcard input and the output fields as an rsb:info XML fragment.
      StringBuffer xml = new StringBuffer();

      xml.append( "<rsb:info                     desc='Executes a stored procedure.'>" );
      xml.append( "<input name='*'               desc='Inputs may vary for various operations.' />" );
      xml.append( "<output name='iskey'             desc='Boolean indicating if the column is a key.' />" );
      xml.append( "<output name='isreadonly'        desc='Boolean indicating if the column is read-only.' />" );
      xml.append( "<output name='columnname'        desc='The column name.' />" );
      xml.append( "<output name='description'       desc='Description of the column.' />" );
      xml.append( "<output name='systemdatatype'    desc='Data type of the column.' />" );
      xml.append( "<output name='hidden'            desc='Boolean indicating if the column is hidden.' />" );
      xml.append( "</rsb:info>" );

      return xml.toString();
   }

   /** Column has been retrieved from the store. */
   public void addColumn( ColumnInfo column ) throws QueryException
   {
      // Key columns go to the front and so are written first. Several keys end up in reverse
      // order: arrivals A(key), B, C(key) give C, A, B.
      if ( BooleanParser.parse( column.get( "iskey" ), false ) )
         columns.insertElementAt( column, 0 );
      else
         columns.add( column );
   }
}
