/*
 * Builds and reads the metadata rows that describe tables, procedures and columns in JDBC-style
 * layouts, and holds the fixed column layouts and type-info table those rows follow.
 * buildTableRow, buildProcedureRow and the buildColumnRow overloads write editable rows whose keys
 * match the names in tableMetaDataColumns and columnMetaDataColumns, and the package-level getters
 * read the same keys back. Table names may carry a #Cache, #Deleted or #Temp suffix that the
 * suffix helpers add, detect and strip, and resolveSchemaSource uses that suffix and the presence
 * of .rsd scripts to choose where column schemas come from. Column filter specs are parsed into
 * ColumnFilter lists, narrowed per table by matchingFilters and applied per column by
 * matchesFilters. All state is static: the layout arrays are filled once by the static
 * initializer, and the settings MaxPrimaryKeyColumnSize and TableNameDelimiter are read from
 * AppConfig on every call that needs them.
 */
package DalmeRa;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static members and is used without instances; the layout arrays below are public and
 * non-final, so anything reassigning them changes what every caller sees.
 */
public class SharePointMetaData {
   public static final String trialNotice = "N/A-Trial Version";
   public static final String cacheSuffix = "#Cache";
   public static final String deletedSuffix = "#Deleted";
   public static final String tempSuffix = "#Temp";
   /**
    * Kept as a string because it is both parsed with ValueConverter.toInt as a fallback length and
    * written unchanged into BUFFER_LENGTH and CHAR_OCTET_LENGTH of every column row.
    */
   public static final String defaultColumnLength = "2000";
   /**
    * Equals the length of typeInfoColumns and the width of one row in typeInfoValues.
    */
   public static final int metaDataColumnCount = 18;
   /**
    * Upper bound for numericPrecision in buildColumnRow, so a 2000-character default length still
    * reports a precision of 38 for numeric types.
    */
   public static final int maxDecimalPrecision = 38;
   /**
    * Scale used when buildColumnRow receives no scale and the value getScaleFor returns for
    * decimal and double columns.
    */
   public static final int defaultScale = 6;
   /**
    * Cap applied to string identifier columns in buildColumnRow when MaxPrimaryKeyColumnSize is
    * unset or not positive.
    */
   public static final int maxColumnLength = 255;
   public static final int maxNumericDigits = 255;
   public static final String tableCatalogColumn = "TABLE_CAT";
   public static final String tableSchemaColumn = "TABLE_SCHEM";
   public static final String tableNameColumn = "TABLE_NAME";
   public static final String columnNameColumn = "COLUMN_NAME";
   public static final String dataTypeColumn = "DATA_TYPE";
   public static final String typeNameColumn = "TYPE_NAME";
   public static final String columnSizeColumn = "COLUMN_SIZE";
   public static final String bufferLengthColumn = "BUFFER_LENGTH";
   public static final String decimalDigitsColumn = "DECIMAL_DIGITS";
   public static final String numPrecRadixColumn = "NUM_PREC_RADIX";
   public static final String nullableColumn = "NULLABLE";
   public static final String isAutoIncrementColumn = "IS_AUTOINCREMENT";
   public static final String isReadOnlyColumn = "ISREADONLY";
   public static final String remarksColumn = "REMARKS";
   public static final String columnDefColumn = "COLUMN_DEF";
   public static final String sqlDataTypeColumn = "SQL_DATA_TYPE";
   public static final String sqlDatetimeSubColumn = "SQL_DATETIME_SUB";
   public static final String charOctetLengthColumn = "CHAR_OCTET_LENGTH";
   public static final String ordinalPositionColumn = "ORDINAL_POSITION";
   public static final String isNullableColumn = "IS_NULLABLE";
   public static final String isKeyColumn = "ISKEY";
   public static final String scopeCatalogColumn = "SCOPE_CATLOG";
   public static final String scopeSchemaColumn = "SCOPE_SCHEMA";
   public static final String scopeTableColumn = "SCOPE_TABLE";
   public static final String sourceDataTypeColumn = "SOURCE_DATA_TYPE";
   public static final String numericPrecisionColumn = "NUMERICPRECISION";
   public static final String idKey = "Id";
   public static final String columnNameKey = "ColumnName";
   public static final String columnOrdinalKey = "ColumnOrdinal";
   public static final String ordinalKey = "Ordinal";
   public static final String tableNameKey = "TableName";
   public static final String baseServerNameKey = "BaseServerName";
   public static final String baseSchemaNameKey = "BaseSchemaName";
   public static final String baseCatalogNameKey = "BaseCatalogName";
   public static final String baseTableNameKey = "BaseTableName";
   public static final String baseColumnNameKey = "BaseColumnName";
   public static final String isDbGeneratedKey = "IsDBGenerated";
   public static final String isOwnedByDbKey = "IsOwnedByDB";
   public static final String columnSizeKey = "ColumnSize";
   public static final String isLongKey = "IsLong";
   public static final String isKeyKey = "IsKey";
   public static final String isRowVersionKey = "IsRowVersion";
   public static final String systemDataTypeKey = "SystemDataType";
   public static final String dataTypeKey = "DataType";
   public static final String isNullableKey = "IsNullable";
   public static final String isExpressionKey = "IsExpression";
   public static final String isHiddenKey = "IsHidden";
   public static final String isReadOnlyKey = "IsReadOnly";
   public static final String descriptionKey = "Description";
   public static final String isAutoIncrementKey = "IsAutoIncrement";
   public static final String isUniqueKey = "IsUnique";
   public static final String nonVersionedProviderTypeKey = "NonVersionedProviderType";
   public static final String allowDbNullKey = "AllowDBNull";
   public static final String providerTypeKey = "ProviderType";
   public static final String numericScaleKey = "NumericScale";
   public static final String numericPrecisionKey = "NumericPrecision";
   public static final String propertiesKey = "Properties";
   public static final String referencesKey = "References";
   public static final String isForeignKeyKey = "IsForeignKey";
   public static final String referencedTableNameKey = "ReferencedTableName";
   public static final String referencedColumnNameKey = "ReferencedColumnName";
   public static final String tableCatalogLabel = "TABLE_CAT";
   public static final String tableSchemaLabel = "TABLE_SCHEM";
   public static final String tableNameLabel = "TABLE_NAME";
   public static final String tableTypeLabel = "TABLE_TYPE";
   public static final String remarksLabel = "REMARKS";
   public static final String typeCatLabel = "TYPE_CAT";
   public static final String typeSchemaLabel = "TYPE_SCHEM";
   public static final String typeNameLabel = "TYPE_NAME";
   public static final String selfReferencingColNameLabel = "SELF_REFERENCING_COL_NAME";
   public static final String refGenerationLabel = "REF_GENERATION";
   public static final String propertiesLabel = "Properties";
   public static final String idLabel = "Id";
   public static final String tableNameProp = "TableName";
   public static final String schemaNameProp = "SchemaName";
   public static final String catalogNameProp = "CatalogName";
   public static final String typeProp = "Type";
   public static final String isHiddenProp = "IsHidden";
   public static final String idProp = "Id";
   public static final String procedureNameKey = "ProcedureName";
   public static final String procedureCatalogNameKey = "CatalogName";
   public static final String procedureSchemaNameKey = "SchemaName";
   public static final String procIdProp = "Id";
   public static final String procNameProp = "ProcedureName";
   public static final String parameterNameProp = "ParameterName";
   public static final String parameterOrdinalProp = "Ordinal";
   public static final String parameterDataTypeProp = "DataType";
   public static final String parameterSystemDataTypeProp = "SystemDataType";
   public static final String parameterDescriptionProp = "Description";
   public static final String parameterDirectionProp = "Direction";
   public static final String parameterScaleProp = "Scale";
   /**
    * Result layouts filled by the static initializer; each entry pairs a column name with two
    * integers passed to ColumnDescriptor.
    */
   public static ColumnDescriptor[] tableMetaDataColumns;
   public static ColumnDescriptor[] columnMetaDataColumns;
   public static ColumnDescriptor[] procedureMetaDataColumns;
   public static ColumnDescriptor[] typeInfoColumns;
   /**
    * Flat row-major table: row r occupies indexes r*18 through r*18+17, and value k of a row
    * belongs to typeInfoColumns[k].
    */
   public static String[] typeInfoValues;
   public static final String sysTableColumnsName = "sys_tablecolumns";
   public static final String sysConnectName = "sys_connect";
   public static final String sysDisconnectName = "sys_disconnect";
   public static final String sysTablesName = "sys_tables";
   public static final String sysCallName = "sys_call";
   public static final String sysSpsName = "sys_sps";
   public static final String sysViewsName = "sys_views";
   public static final String sysDataName = "sys_data";
   public static final String sysTransactionName = "sys_transaction";
   public static final String sysPrefix = "sys_";
   /**
    * Separator characters passed to splitTokens by parseFilters on every call, so filter specs in
    * one setting are split on ';'.
    */
   public static char[] listSeparators = new char[]{';'};
   /**
    * Extension appended to table names in resolveSchemaSource, giving per-table script names such
    * as "Docs.rsd".
    */
   public static final String schemaFileExtension = "rsd";
   public static final String inDirection = "IN";

   static {
      // Five table columns, in the same order as the keys buildTableRow writes first.
      tableMetaDataColumns = new ColumnDescriptor[]{new ColumnDescriptor("TABLE_CAT", 255, 12), new ColumnDescriptor("TABLE_SCHEM", 255, 12), new ColumnDescriptor("TABLE_NAME", 512, 12), new ColumnDescriptor("TABLE_TYPE", 255, 12), new ColumnDescriptor("REMARKS", 512, 12)};
      // Twenty-seven column-metadata entries; the names match the keys buildColumnRow writes,
      // including the mixed-case NumericPrecision and NumericScale at the end.
      columnMetaDataColumns = new ColumnDescriptor[]{new ColumnDescriptor("TABLE_CAT", 255, 12), new ColumnDescriptor("TABLE_SCHEM", 255, 12), new ColumnDescriptor("TABLE_NAME", 512, 12), new ColumnDescriptor("COLUMN_NAME", 512, 12), new ColumnDescriptor("DATA_TYPE", 12, 4), new ColumnDescriptor("TYPE_NAME", 32, 12), new ColumnDescriptor("COLUMN_SIZE", 12, 4), new ColumnDescriptor("BUFFER_LENGTH", 12, 4), new ColumnDescriptor("DECIMAL_DIGITS", 5, 4), new ColumnDescriptor("NUM_PREC_RADIX", 5, 4), new ColumnDescriptor("NULLABLE", 5, 4), new ColumnDescriptor("REMARKS", 512, 12), new ColumnDescriptor("COLUMN_DEF", 512, 12), new ColumnDescriptor("SQL_DATA_TYPE", 12, 4), new ColumnDescriptor("SQL_DATETIME_SUB", 12, 4), new ColumnDescriptor("CHAR_OCTET_LENGTH", 12, 4), new ColumnDescriptor("ORDINAL_POSITION", 12, 4), new ColumnDescriptor("IS_NULLABLE", 12, 12), new ColumnDescriptor("SCOPE_CATLOG", 255, 12), new ColumnDescriptor("SCOPE_SCHEMA", 255, 12), new ColumnDescriptor("SCOPE_TABLE", 255, 12), new ColumnDescriptor("SOURCE_DATA_TYPE", 5, 4), new ColumnDescriptor("IS_AUTOINCREMENT", 255, 12), new ColumnDescriptor("ISREADONLY", 3, 16), new ColumnDescriptor("ISKEY", 3, 16), new ColumnDescriptor("NumericPrecision", 12, 4), new ColumnDescriptor("NumericScale", 12, 4)};
      // Eight procedure columns; the three reserved entries carry a size of zero.
      procedureMetaDataColumns = new ColumnDescriptor[]{new ColumnDescriptor("PROCEDURE_CAT", 255, 12), new ColumnDescriptor("PROCEDURE_SCHEM", 255, 12), new ColumnDescriptor("PROCEDURE_NAME", 512, 12), new ColumnDescriptor("reserved1", 0, 12), new ColumnDescriptor("reserved2", 0, 12), new ColumnDescriptor("reserved3", 0, 12), new ColumnDescriptor("REMARKS", 512, 12), new ColumnDescriptor("PROCEDURE_TYPE", 32, 5)};
      // Both fields are cleared and then rebuilt by initTypeInfo, which runs last so the type-info
      // table is complete by the time the class finishes loading.
      typeInfoColumns = null;
      typeInfoValues = null;
      initTypeInfo();
   }

   private static void initTypeInfo() {
      // Eighteen columns, matching metaDataColumnCount; the order here fixes the meaning of each
      // position inside a typeInfoValues row.
      typeInfoColumns = new ColumnDescriptor[18];
      typeInfoColumns[0] = new ColumnDescriptor("TYPE_NAME", 255, 12);
      typeInfoColumns[1] = new ColumnDescriptor("DATA_TYPE", 5, 4);
      typeInfoColumns[2] = new ColumnDescriptor("PRECISION", 10, 4);
      typeInfoColumns[3] = new ColumnDescriptor("LITERAL_PREFIX", 4, 12);
      typeInfoColumns[4] = new ColumnDescriptor("LITERAL_SUFFIX", 4, 12);
      typeInfoColumns[5] = new ColumnDescriptor("CREATE_PARAMS", 32, 12);
      typeInfoColumns[6] = new ColumnDescriptor("NULLABLE", 5, 4);
      typeInfoColumns[7] = new ColumnDescriptor("CASE_SENSITIVE", 3, 16);
      typeInfoColumns[8] = new ColumnDescriptor("SEARCHABLE", 3, 5);
      typeInfoColumns[9] = new ColumnDescriptor("UNSIGNED_ATTRIBUTE", 3, 16);
      typeInfoColumns[10] = new ColumnDescriptor("FIXED_PREC_SCALE", 3, 16);
      typeInfoColumns[11] = new ColumnDescriptor("AUTO_INCREMENT", 3, 16);
      typeInfoColumns[12] = new ColumnDescriptor("LOCAL_TYPE_NAME", 32, 12);
      typeInfoColumns[13] = new ColumnDescriptor("MINIMUM_SCALE", 5, 4);
      typeInfoColumns[14] = new ColumnDescriptor("MAXIMUM_SCALE", 5, 4);
      typeInfoColumns[15] = new ColumnDescriptor("SQL_DATA_TYPE", 10, 4);
      typeInfoColumns[16] = new ColumnDescriptor("SQL_DATETIME_SUB", 10, 4);
      typeInfoColumns[17] = new ColumnDescriptor("NUM_PREC_RADIX", 10, 4);
      // Nine types times eighteen values gives 162 slots; the rows follow in the order int,
      // double, decimal, bit, bigint, varchar, date, datetime, time.
      typeInfoValues = new String[162];
      int i = 0;
      // Row 0, indexes 0 to 17: the int type, whose DATA_TYPE value 4 matches what toJdbcType
      // returns for "int".
      typeInfoValues[i++] = "int";
      typeInfoValues[i++] = "4";
      typeInfoValues[i++] = "10";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "2";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "int";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "4";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "10";
      // Row 1 begins at index 18; its MINIMUM_SCALE and MAXIMUM_SCALE are left null.
      typeInfoValues[i++] = "double";
      typeInfoValues[i++] = "8";
      typeInfoValues[i++] = "53";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "2";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "double";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "8";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "2";
      // Row 2 begins at index 36; precision and maximum scale are both 38, the same bound as
      // maxDecimalPrecision.
      typeInfoValues[i++] = "decimal";
      typeInfoValues[i++] = "3";
      typeInfoValues[i++] = "38";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "2";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "decimal";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "38";
      typeInfoValues[i++] = "3";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "10";
      // Row 3 begins at index 54; its DATA_TYPE value 16 is the code that toJavaClassName maps to
      // java.lang.Boolean.
      typeInfoValues[i++] = "bit";
      typeInfoValues[i++] = "16";
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "2";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "bit";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "16";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      // Row 4 begins at index 72.
      typeInfoValues[i++] = "bigint";
      typeInfoValues[i++] = "-5";
      typeInfoValues[i++] = "19";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "2";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "bigint";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "-5";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "10";
      // Row 5 begins at index 90; string types and the three date and time rows quote literals
      // with a single quote as both prefix and suffix.
      typeInfoValues[i++] = "varchar";
      typeInfoValues[i++] = "12";
      typeInfoValues[i++] = "8000";
      typeInfoValues[i++] = "'";
      typeInfoValues[i++] = "'";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "3";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "varchar";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "12";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = null;
      // Row 6 begins at index 108.
      typeInfoValues[i++] = "date";
      typeInfoValues[i++] = "91";
      typeInfoValues[i++] = "10";
      typeInfoValues[i++] = "'";
      typeInfoValues[i++] = "'";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "3";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "date";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "91";
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = null;
      // Row 7 begins at index 126; DATA_TYPE 93 is the code toJdbcType returns for "datetime".
      typeInfoValues[i++] = "datetime";
      typeInfoValues[i++] = "93";
      typeInfoValues[i++] = "27";
      typeInfoValues[i++] = "'";
      typeInfoValues[i++] = "'";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "3";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "datetime";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "7";
      typeInfoValues[i++] = "93";
      typeInfoValues[i++] = "3";
      typeInfoValues[i++] = null;
      // Row 8 begins at index 144.
      typeInfoValues[i++] = "time";
      typeInfoValues[i++] = "92";
      typeInfoValues[i++] = "16";
      typeInfoValues[i++] = "'";
      typeInfoValues[i++] = "'";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "1";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "3";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = null;
      typeInfoValues[i++] = "time";
      typeInfoValues[i++] = "0";
      typeInfoValues[i++] = "7";
      typeInfoValues[i++] = "92";
      typeInfoValues[i++] = "0";
      // Index 161 is the final slot, so the counter is not advanced past the array length.
      typeInfoValues[i] = null;
   }

   /**
    * Produces one row in the tableMetaDataColumns layout plus the TableName and Properties keys
    * that getTableName and callers read back.
    */
   public static ColumnInfo buildTableRow(String schemaName, String tableName, TableType tableType, String properties) throws QueryException {
      ColumnInfo row = RowFactory.createRow();
      // A null or empty schema falls back to the fixed default schema name, so TABLE_SCHEM is
      // never left empty.
      if(BooleanParser.isNullOrEmpty(schemaName)) {
         schemaName = "SharePoint";
      }

      // The catalog is a fixed literal rather than a parameter, so every table row reports the
      // same catalog.
      row.setValue("TABLE_CAT", "ExampleCo");
      row.setValue("TABLE_SCHEM", schemaName);
      row.setValue("TABLE_NAME", tableName);
      // The name is stored under both the JDBC key and the TableName key so getTableName can read
      // it without knowing the layout.
      row.setValue("TableName", tableName);
      // Any type other than a table or a view, including a null tableType, is reported as
      // STORED_PROCEDURE.
      if(tableType == TableType.ST_TABLE) {
         row.setValue("TABLE_TYPE", "TABLE");
      } else if(tableType == TableType.ST_VIEW) {
         row.setValue("TABLE_TYPE", "VIEW");
      } else {
         row.setValue("TABLE_TYPE", "STORED_PROCEDURE");
      }

      // REMARKS repeats the table name rather than carrying a separate description.
      row.setValue("REMARKS", tableName);
      row.setValue("TYPE_CAT", null);
      row.setValue("TYPE_SCHEM", null);
      row.setValue("TYPE_NAME", null);
      row.setValue("SELF_REFERENCING_COL_NAME", null);
      row.setValue("REF_GENERATION", null);
      row.setValue("Properties", properties);
      return row;
   }

   /**
    * Builds a procedure row whose Id and ProcedureName both hold the given name, under the same
    * fixed catalog and default schema that table rows use.
    */
   public static ColumnInfo buildProcedureRow(String productName) throws QueryException {
      ColumnInfo row = RowFactory.createRow();
      row.setValue("Id", productName);
      row.setValue("ProcedureName", productName);
      row.setValue("CatalogName", "ExampleCo");
      row.setValue("SchemaName", "SharePoint");
      return row;
   }

   /**
    * Shortest overload: default length of 2000, nullability derived from the flags, empty
    * description, native type and scale, not DB-generated, no IsOwnedByDB value and not hidden.
    */
   public static ColumnInfo buildColumnRow(String tableName, String columnName, int ordinal, String dataType, boolean isIdentifier, boolean isReadOnly) throws QueryException {
      return buildColumnRow(tableName, columnName, defaultColumnLength, ordinal, dataType, isIdentifier, isReadOnly, null, "", "", "", false, null, false);
   }

   /**
    * Same defaults as the shortest overload, but with the given description written to REMARKS.
    */
   public static ColumnInfo buildColumnRow(String tableName, String columnName, int ordinal, String dataType, boolean isIdentifier, boolean isReadOnly, String description) throws QueryException {
      return buildColumnRow(tableName, columnName, defaultColumnLength, ordinal, dataType, isIdentifier, isReadOnly, null, description, "", "", false, null, false);
   }

   /**
    * Full column details without the DB-generated, owned-by-DB and hidden flags, which default to
    * false, unset and false.
    */
   public static ColumnInfo buildColumnRow(String tableName, String columnName, String length, int ordinal, String dataType, boolean isIdentifier, boolean isReadOnly, String isNullable, String description, String nativeType, String scale) throws QueryException {
      return buildColumnRow(tableName, columnName, length, ordinal, dataType, isIdentifier, isReadOnly, isNullable, description, nativeType, scale, false, null, false);
   }

   /**
    * Builds one column row in the columnMetaDataColumns layout, deriving size, precision, scale
    * and nullability from the inputs; every other overload ends here, and the getters below read
    * the same keys back.
    */
   public static ColumnInfo buildColumnRow(String tableName, String columnName, String length, int ordinal, String dataType, boolean isIdentifier, boolean isReadOnly, String isNullable, String description, String nativeType, String scale, boolean isDbGenerated, String isOwnedByDb, boolean isHiddenColumn) throws QueryException {
      Item item = new Item();
      // The row is built on a fresh Item and made editable, unlike the table and procedure rows,
      // which come from RowFactory.
      RowImpl row = new RowImpl(item);
      row.setEditable(true);
      // A null or empty length falls back to defaultColumnLength, so toInt always receives a
      // value.
      if(length == null || length.length() <= 0) {
         length = defaultColumnLength;
      }

      int columnSize = ValueConverter.toInt(length);
      // Precision is columnSize clamped to the range 1 to 38: length "2000" gives 38, "10" gives
      // 10, and "0" gives 1.
      int numericPrecision = Math.max(1, Math.min(columnSize, maxDecimalPrecision));
      int numericScale = defaultScale;
      // Only a non-empty scale string replaces the default of 6.
      if(scale != null && scale.length() > 0) {
         numericScale = ValueConverter.toInt(scale);
      }

      // Scale may not exceed precision: length "4" with scale "6" gives precision 4 and scale 4,
      // while length "10" with no scale gives 10 and 6.
      numericScale = Math.min(numericPrecision, numericScale);
      // String key columns are shortened so the key length stays bounded: with
      // MaxPrimaryKeyColumnSize set to 100 a 2000 length becomes 100, and without a positive
      // setting it becomes 255.
      if(isIdentifier && NameMatcher.matches("string", dataType)) {
         int maxKeySize = BooleanParser.parseInt(AppConfig.settings.getString("MaxPrimaryKeyColumnSize"), 0);
         if(maxKeySize > 0) {
            columnSize = Math.min(maxKeySize, columnSize);
         } else {
            columnSize = Math.min(maxColumnLength, columnSize);
         }
      }

      boolean bIsNullable;
      // An explicit isNullable string wins; otherwise the column is nullable unless it is both an
      // identifier and read-only, so a read-only key reports NULLABLE 0 and IS_NULLABLE "NO".
      if(isNullable != null) {
         bIsNullable = BooleanUtil.parse(isNullable);
      } else {
         bIsNullable = !isIdentifier || !isReadOnly;
      }

      // Type names that toJdbcType does not recognise, such as "string", become VARCHAR, and the
      // result is stored as its decimal string in DATA_TYPE.
      int sqlType = toJdbcType(dataType);
      row.setValue("TABLE_CAT", "ExampleCo");
      row.setValue("TABLE_SCHEM", "SharePoint");
      row.setValue("TABLE_NAME", tableName);
      row.setValue("TableName", tableName);
      row.setValue("COLUMN_NAME", columnName);
      // Name and type go under both the JDBC-style keys and the mixed-case keys so getColumnName
      // and the other getters can use either form.
      row.setValue("ColumnName", columnName);
      row.setValue("DATA_TYPE", String.valueOf(sqlType));
      row.setValue("TYPE_NAME", dataType);
      row.setValue("DataType", dataType);
      row.setValue("BUFFER_LENGTH", defaultColumnLength);
      row.setValue("NUM_PREC_RADIX", "10");
      row.setValue("NULLABLE", String.valueOf(bIsNullable?1:0));
      row.setValue("REMARKS", description);
      row.setValue("COLUMN_DEF", null);
      row.setValue("SQL_DATA_TYPE", "0");
      row.setValue("SQL_DATETIME_SUB", "0");
      row.setValue("CHAR_OCTET_LENGTH", defaultColumnLength);
      // Callers pass a zero-based ordinal while ORDINAL_POSITION is one-based, so ordinal 0 is
      // written as "1".
      row.setValue("ORDINAL_POSITION", String.valueOf(ordinal + 1));
      row.setValue("IS_NULLABLE", bIsNullable?"YES":"NO");
      row.setValue("SCOPE_CATLOG", null);
      row.setValue("SCOPE_SCHEMA", null);
      row.setValue("SCOPE_TABLE", null);
      row.setValue("SOURCE_DATA_TYPE", null);
      row.setValue("IS_AUTOINCREMENT", "NO");
      // The native type is kept under Properties, the same key buildTableRow uses for its
      // properties string.
      row.setValue("Properties", nativeType);
      // numeric types report precision/scale, everything else its length
      switch(sqlType) {
      case Types.BIGINT:
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.DOUBLE:
         row.setValue("COLUMN_SIZE", "" + numericPrecision);
         row.setValue("NumericPrecision", "" + numericPrecision);
         row.setValue("DECIMAL_DIGITS", "" + numericScale);
         row.setValue("NumericScale", "" + numericScale);
         break;
      // Boolean, date, time and string types land here: COLUMN_SIZE carries the possibly capped
      // length, and the precision and scale fields hold the placeholder 255.
      default:
         row.setValue("COLUMN_SIZE", "" + columnSize);
         row.setValue("NumericPrecision", "255");
         row.setValue("DECIMAL_DIGITS", "255");
         row.setValue("NumericScale", "255");
      }

      row.setValue("IsKey", BooleanParser.asString(isIdentifier));
      row.setValue("IsReadOnly", BooleanParser.asString(isReadOnly));
      // Written by string concatenation, so the value is the plain text of the boolean, "true" or
      // "false".
      row.setValue("IsDBGenerated", "" + isDbGenerated);
      row.setValue("IsHidden", BooleanParser.asString(isHiddenColumn));
      // IsOwnedByDB is left unset when null so isOwnedByDb can fall back to deriving it from the
      // key and read-only flags.
      if(isOwnedByDb != null) {
         row.setValue("IsOwnedByDB", isOwnedByDb);
      }

      return row;
   }

   /**
    * Compares case-insensitively: "Docs#CACHE" and "Docs#cache" both count as cache names; a null
    * name throws when lower-cased.
    */
   public static boolean isCacheName(String tableName) {
      return tableName.toLowerCase().endsWith(cacheSuffix.toLowerCase());
   }

   public static boolean isTempName(String tableName) {
      return tableName.toLowerCase().endsWith(tempSuffix.toLowerCase());
   }

   public static boolean isDeletedName(String tableName) {
      return tableName.toLowerCase().endsWith(deletedSuffix.toLowerCase());
   }

   /**
    * Appends the suffix only when it is missing, so "Docs" becomes "Docs#Cache" and repeated calls
    * leave it unchanged.
    */
   public static String toCacheName(String tableName) {
      return isCacheName(tableName)?tableName:tableName + cacheSuffix;
   }

   public static String toDeletedName(String tableName) {
      return isDeletedName(tableName)?tableName:tableName + deletedSuffix;
   }

   /**
    * Removes at most one suffix, checked in the order cache, deleted, temp, so "A#Temp#Cache"
    * becomes "A#Temp"; the suffix is cut by length, which keeps the original casing of the rest.
    */
   public static String stripTableSuffix(String tableName) {
      if(isCacheName(tableName)) {
         return tableName.substring(0, tableName.length() - cacheSuffix.length());
      } else if(isDeletedName(tableName)) {
         return tableName.substring(0, tableName.length() - deletedSuffix.length());
      } else if(isTempName(tableName)) {
         return tableName.substring(0, tableName.length() - tempSuffix.length());
      } else {
         // Without a known suffix, text from the first TableNameDelimiter onward is dropped: with
         // delimiter "@", "Docs@Site" becomes "Docs"; an empty delimiter setting leaves the name
         // as it is.
         String delimiter = AppConfig.settings.getString("TableNameDelimiter");
         int indexDel;
         if(!delimiter.equals("") && (indexDel = tableName.indexOf(delimiter)) > -1) {
            tableName = tableName.substring(0, indexDel);
         }

         return tableName;
      }
   }

   /**
    * Keeps, in their original order, the parsed filters whose table part matches tableName through
    * NameMatcher or is the "*" wildcard; an empty or null spec yields an empty list.
    */
   public static List<ColumnFilter> matchingFilters(String filterName, String tableName) {
      List filters = parseFilters(filterName);
      ArrayList ret = new ArrayList();
      Iterator iterator = filters.iterator();

      while(true) {
         ColumnFilter lFilter;
         do {
            if(!iterator.hasNext()) {
               return ret;
            }

            lFilter = (ColumnFilter)iterator.next();
         } while(!NameMatcher.matches(tableName, lFilter.tableName) && !lFilter.tableName.equals("*"));

         ret.add(lFilter);
      }
   }

   // Specs look like "table=col1,-col2;other=*"; a leading "*" spec matches everything.
   public static List<ColumnFilter> parseFilters(String value) {
      // For "Docs=Title,-Author" the result holds two filters on table Docs: Title with ADD and
      // Author with REMOVE.
      ArrayList filters = new ArrayList();
      if(BooleanParser.isNullOrEmpty(value)) {
         return filters;
      } else {
         String[] specs = BooleanParser.splitTokens(value, true, new String(listSeparators));
         int specCount = specs.length;

         for(int specIndex = 0; specIndex < specCount; ++specIndex) {
            String spec = specs[specIndex];
            // Every spec other than a leading "*" must contain '=' so that a field list exists in
            // parts[1].
            String[] parts = spec.split("=");
            // A "*" spec adds one all-matching filter and ends parsing, so specs after it are not
            // read while filters added before it stay in the list.
            if(parts[0].equals("*")) {
               ColumnFilter lFilter = new ColumnFilter();
               lFilter.columnName = "*";
               lFilter.action = FilterAction.STAR;
               lFilter.tableName = "*";
               filters.add(lFilter);
               return filters;
            }

            String[] lFields = BooleanParser.split(parts[1], ",");
            int fieldCount = lFields.length;

            for(int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
               String field = lFields[fieldIndex];

               FilterAction lAction;
               if(field.equals("*")) {
                  lAction = FilterAction.STAR;
               } else if(field.contains("-")) {
                  lAction = FilterAction.REMOVE;
               } else {
                  lAction = FilterAction.ADD;
               }

               ColumnFilter lFilter = new ColumnFilter();
               // Every hyphen is stripped, so "-col-a" removes column "cola".
               lFilter.columnName = field.indexOf('-') > -1?field.replace("-", ""):field;
               lFilter.action = lAction;
               lFilter.tableName = parts[0];
               filters.add(lFilter);
            }
         }

         return filters;
      }
   }

   /**
    * Returns the first row whose COLUMN_NAME matches through NameMatcher, or null when none does
    * or the list is empty.
    */
   public static ColumnInfo findColumnRow(List<ColumnInfo> columns, String columnName) throws QueryException {
      Iterator iterator = columns.iterator();

      ColumnInfo column;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         column = (ColumnInfo)iterator.next();
      } while(!NameMatcher.matches(columnName, column.getValue("COLUMN_NAME")));

      return column;
   }

   /**
    * A column set that uses all columns counts as unique; otherwise distinct used names are
    * counted in a Hashtable, so used names A, B, A give 2, which must equal the size of
    * getColumns().
    */
   public static boolean hasUniqueColumnNames(ColumnSet columns) throws Exception {
      if(columns.allColumns) {
         return true;
      } else {
         Hashtable names = new Hashtable();
         ColumnMetadata[] usedColumns = columns.usedColumns;
         int count = usedColumns.length;

         for(int index = 0; index < count; ++index) {
            ColumnMetadata colUsed = usedColumns[index];
            names.put(colUsed.getName(), Integer.valueOf(0));
         }

         return names.size() == columns.getColumns().size();
      }
   }

   /**
    * Only the column name is compared, case-insensitively, against "Id"; "ID" and "id" both match.
    */
   public static boolean isIdName(Vector additionalTables, String colName) {
      return colName.equalsIgnoreCase("Id");
   }

   /**
    * Returns false when no "*" column exists; when one exists it must be the only select column,
    * otherwise a 400 error is raised instead of a result.
    */
   public static boolean isSelectAll(SelectQuery query) throws Exception {
      Iterator iterator = query.columns.iterator();

      SelectColumn col;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         col = (SelectColumn)iterator.next();
      } while(!col.name.equals("*"));

      if(query.columns.size() > 1) {
         throw ErrorFactory.create(400, "'*' must be the only column in the query when used.");
      } else {
         return true;
      }
   }

   /**
    * Reports whether any select column's name matches the given name through NameMatcher; an empty
    * list yields false.
    */
   private static boolean containsColumn(String columnName, List<SelectColumn> columns) {
      Iterator iterator = columns.iterator();

      SelectColumn col;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         col = (SelectColumn)iterator.next();
      } while(!NameMatcher.matches(col.name, columnName));

      return true;
   }

   /**
    * Turns the value names of the first data row into string, non-key, read-only column rows with
    * ordinals 0, 1, 2 in name order; later rows are not inspected, and an empty list gives an
    * empty result.
    */
   public static List<ColumnInfo> columnsFromHeader(List<ColumnInfo> tableRows, TableInfo header) throws QueryException {
      ArrayList columns = new ArrayList();
      if(tableRows.size() < 1) {
         return columns;
      } else {
         ColumnInfo dr = (ColumnInfo)tableRows.get(0);
         String[] headers = dr.getNames();
         int index = 0;
         int headerCount = headers.length;

         for(int headerIndex = 0; headerIndex < headerCount; ++headerIndex) {
            String columnName = headers[headerIndex];
            columns.add(buildColumnRow(header.tableName, columnName, index++, "string", false, true));
         }

         return columns;
      }
   }

   /**
    * Picks the schema source in a fixed order: deleted tables read from data; then a per-table
    * .rsd file on disk or in the registry gives script info; then sys_tablecolumns.rsd gives
    * columns; then sys_data.rsd gives data; otherwise script info.
    */
   public static SchemaSource resolveSchemaSource(String schemaFolder, SharePointScriptRegistry staticScriptSource, String tableName) throws Exception {
      if(tableName != null && tableName.length() > 0 && isDeletedName(tableName)) {
         return SchemaSource.FROM_DATA;
      } else {
         String schemaFile = "sys_tablecolumns.rsd";
         String schemaFileWithDir = BooleanParser.combinePath(schemaFolder, schemaFile);
         if(tableName != null && tableName.length() > 0) {
            String scriptFile = tableName + "." + schemaFileExtension;
            String scriptFileWithDir = "";

            // A path that cannot be combined leaves the file path empty, so only the registry is
            // checked for the per-table script.
            try {
               scriptFileWithDir = BooleanParser.combinePath(schemaFolder, scriptFile);
            } catch (Exception ignored) {
            }

            if(scriptFileWithDir.length() > 0 && new File(scriptFileWithDir).exists() || staticScriptSource.hasScript(scriptFile)) {
               return SchemaSource.FROM_SCRIPTINFO;
            }
         }

         // With no schema folder only the registry is consulted; with a folder, the file on disk
         // or the registry entry selects FROM_COLUMNS.
         if(BooleanParser.isNullOrEmpty(schemaFolder)) {
            if(staticScriptSource.hasScript(schemaFile)) {
               return SchemaSource.FROM_COLUMNS;
            } else {
               return hasDataSchema(schemaFolder, staticScriptSource)?SchemaSource.FROM_DATA:SchemaSource.FROM_SCRIPTINFO;
            }
         } else {
            return !(new File(schemaFileWithDir)).exists() && !staticScriptSource.hasScript(schemaFile)?(hasDataSchema(schemaFolder, staticScriptSource)?SchemaSource.FROM_DATA:SchemaSource.FROM_SCRIPTINFO):SchemaSource.FROM_COLUMNS;
         }
      }
   }

   /**
    * The disk is checked only when a schema folder is given; otherwise, or when the file is
    * absent, the answer comes from the registry.
    */
   public static boolean hasDataSchema(String schemaFolder, SharePointScriptRegistry staticScriptSource) throws Exception {
      String dataFile = "sys_data.rsd";
      String dataFileWithDir = BooleanParser.combinePath(schemaFolder, dataFile);
      return !BooleanParser.isNullOrEmpty(schemaFolder) && (new File(dataFileWithDir)).exists()?true:staticScriptSource.hasScript(dataFile);
   }

   static String getTableName(ColumnInfo col) throws QueryException {
      return col.getValue("TableName");
   }

   static String getId(ColumnInfo col) throws QueryException {
      return col.getValue("Id");
   }

   /**
    * Falls back from the JDBC-style COLUMN_NAME key to the ColumnName key, both of which
    * buildColumnRow writes.
    */
   static String getColumnName(DataRow col) throws QueryException {
      String result = col.getValue("COLUMN_NAME");
      if(result == null) {
         result = col.getValue("ColumnName");
      }

      return result;
   }

   static int getOrdinal(ColumnInfo col) throws QueryException {
      return BooleanParser.parseInt(col.getValue("Ordinal"));
   }

   /**
    * Like the other flag getters, the stored value is converted to a boolean, turned back into
    * text and parsed with false as the default.
    */
   static boolean isNullable(ColumnInfo col) throws QueryException {
      return BooleanParser.parseBoolean(BooleanParser.asString(ValueConverter.convert(col.getValue("IsNullable"), Boolean.TYPE, "")), false);
   }

   static int getColumnSize(ColumnInfo col) throws QueryException {
      return BooleanParser.parseInt(col.getValue("ColumnSize"));
   }

   static String getSystemDataType(ColumnInfo col) throws QueryException {
      return col.getValue("SystemDataType");
   }

   /**
    * Converts the SystemDataType text to a Class through ValueConverter and returns it as a
    * reflection Type.
    */
   static Type getSystemType(ColumnInfo col) throws QueryException {
      return (Type)ValueConverter.convert(col.getValue("SystemDataType"), Class.class, "");
   }

   static boolean isDbGenerated(ColumnInfo col) throws QueryException {
      return BooleanParser.parseBoolean(BooleanParser.asString(ValueConverter.convert(col.getValue("IsDBGenerated"), Boolean.TYPE, "")), false);
   }

   static boolean isKeyColumn(DataRow col) throws QueryException {
      return BooleanParser.parseBoolean(col.getValue("ISKEY"), false);
   }

   /**
    * An explicit IsOwnedByDB value wins; otherwise a column counts as owned by the database only
    * when it is both a key and read-only.
    */
   static boolean isOwnedByDb(ColumnInfo col) throws QueryException {
      return col.getValue("IsOwnedByDB") == null?isKeyColumn(col) && isReadOnly(col):BooleanParser.parseBoolean(col.getValue("IsOwnedByDB"), false);
   }

   static String getBaseServerName(ColumnInfo col) throws QueryException {
      return col.getValue("BaseServerName");
   }

   static String getBaseSchemaName(ColumnInfo col) throws QueryException {
      return col.getValue("BaseSchemaName");
   }

   static String getBaseCatalogName(ColumnInfo col) throws QueryException {
      return col.getValue("BaseCatalogName");
   }

   static String getBaseTableName(ColumnInfo col) throws QueryException {
      return col.getValue("BaseTableName");
   }

   static String getBaseColumnName(ColumnInfo col) throws QueryException {
      return col.getValue("BaseColumnName");
   }

   static String getDescription(ColumnInfo col) throws QueryException {
      return col.getValue("Description");
   }

   static boolean isExpression(ColumnInfo col) throws QueryException {
      return BooleanParser.parseBoolean(BooleanParser.asString(ValueConverter.convert(col.getValue("IsExpression"), Boolean.TYPE, "")), false);
   }

   static boolean isReadOnly(ColumnInfo col) throws QueryException {
      return BooleanParser.parseBoolean(BooleanParser.asString(ValueConverter.convert(col.getValue("IsReadOnly"), Boolean.TYPE, "")), false);
   }

   static boolean isUnique(ColumnInfo col) throws QueryException {
      return BooleanParser.parseBoolean(BooleanParser.asString(ValueConverter.convert(col.getValue("IsUnique"), Boolean.TYPE, "")), false);
   }

   /**
    * The name is read from the info:name key; an empty list or a list with no matching or "*"
    * filter returns false.
    */
   public static boolean matchesFilters(List<ColumnFilter> filters, ColumnInfo col) throws QueryException {
      String colName = col.getValue("info:name");
      Iterator iterator = filters.iterator();

      ColumnFilter filter;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         filter = (ColumnFilter)iterator.next();
      } while(!NameMatcher.matches(filter.columnName, colName) && filter.action != FilterAction.STAR);

      // the first filter naming the column, or "*", decides
      return filter.action != FilterAction.REMOVE;
   }

   /**
    * Compares case-insensitively: "int" and "integer" give INTEGER, "DateTime" gives TIMESTAMP,
    * and any unlisted name, such as "string", gives VARCHAR; a null name throws.
    */
   public static int toJdbcType(String typeId) {
      return !typeId.equalsIgnoreCase("int") && !typeId.equalsIgnoreCase("integer")?(typeId.equalsIgnoreCase("bigint")?Types.BIGINT:typeId.equalsIgnoreCase("double")?Types.DOUBLE:(typeId.equalsIgnoreCase("decimal")?Types.DECIMAL:(typeId.equalsIgnoreCase("boolean")?Types.BOOLEAN:(typeId.equalsIgnoreCase("date")?Types.DATE:(typeId.equalsIgnoreCase("datetime")?Types.TIMESTAMP:(typeId.equalsIgnoreCase("time")?Types.TIME:Types.VARCHAR)))))):Types.INTEGER;
   }

   /**
    * Maps a java.sql.Types code to the Java class name used for its values; codes without their
    * own case, including listed ones such as 0, give java.lang.Object, and BIGINT maps to
    * java.math.BigInteger.
    */
   static String toJavaClassName(int jdbcId) {
      switch(jdbcId) {
      case -7:
      case 16:
         return "java.lang.Boolean";
      case -6:
      case 4:
      case 5:
         return "java.lang.Integer";
      case -5:
         return "java.math.BigInteger";
      case -4:
      case -3:
      case -2:
      case -1:
      case 1:
      case 12:
         return "java.lang.String";
      case 0:
      case 9:
      case 10:
      case 11:
      case 13:
      case 14:
      case 15:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      default:
         return "java.lang.Object";
      case 2:
      case 3:
         return "java.math.BigDecimal";
      case 6:
      case 8:
         return "java.lang.Double";
      case 7:
         return "java.lang.Float";
      case 91:
         return "java.sql.Date";
      case 92:
         return "java.sql.Time";
      case 93:
         return "java.sql.Timestamp";
      }
   }

   /**
    * Maps a java.sql.Types code to an SQL type name; both -7 and 16 give "BIT", 6 and 7 both give
    * "FLOAT", and any code without its own case gives "UNKNOWN".
    */
   static String toSqlTypeName(int jdbcId) throws SQLException {
      switch(jdbcId) {
      case -7:
      case 16:
         return "BIT";
      case -6:
         return "TINYINT";
      case -5:
         return "BIGINT";
      case -4:
      case 12:
         return "VARCHAR";
      case 0:
         return "NULL";
      case 1:
         return "CHAR";
      case 2:
      case 9:
      case 10:
      case 11:
      case 13:
      case 14:
      case 15:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 76:
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      default:
         return "UNKNOWN";
      case 3:
         return "DECIMAL";
      case 4:
         return "INTEGER";
      case 5:
         return "SMALLINT";
      case 6:
      case 7:
         return "FLOAT";
      case 8:
         return "DOUBLE";
      case 91:
         return "DATE";
      case 92:
         return "TIME";
      case 93:
         return "TIMESTAMP";
      }
   }

   /**
    * Only the exact, case-sensitive system types "decimal" and "double" get the default scale of
    * 6; every other type gets 0, and a missing system type throws.
    */
   static int getScaleFor(ColumnInfo col) throws QueryException {
      return !getSystemDataType(col).equals("decimal") && !getSystemDataType(col).equals("double")?0:defaultScale;
   }

   /**
    * Each row must be a RowImpl; its Item is copied with Item.copy(..., false) and wrapped in a
    * new RowImpl with the flag true, so the list holds new row objects in the original order.
    */
   static List<ColumnInfo> copyRows(Collection<ColumnInfo> rows) {
      ArrayList copy = new ArrayList();
      Iterator iterator = rows.iterator();

      while(iterator.hasNext()) {
         ColumnInfo row = (ColumnInfo)iterator.next();
         copy.add(new RowImpl(Item.copy(((RowImpl)row).getItem(), false), true));
      }

      return copy;
   }

   /**
    * Consumes the whole result set into editable rows and always closes it, even when reading
    * fails, so the caller must not use the reader afterwards.
    */
   public static List<ColumnInfo> readRows(ResultSet reader) throws Exception {
      try {
         ArrayList rows = new ArrayList();

         while(reader.next()) {
            Item item = new Item();
            RowImpl row = new RowImpl(item);
            row.setEditable(true);

            // JDBC column indexes are one-based, hence the i + 1 for both the name and the value.
            for(int i = 0; i < reader.getMetaData().getColumnCount(); ++i) {
               String columnName = reader.getMetaData().getColumnName(i + 1);
               Object value = reader.getObject(i + 1);
               // SQL nulls become empty strings, so later readers see "" rather than null for
               // missing values.
               if(value == null) {
                  value = "";
               }

               // Names pass through normalizeName before use as keys, so rows are keyed by the
               // normalized form rather than the raw JDBC label.
               row.setValue(BooleanParser.normalizeName(columnName), BooleanParser.asString(value));
            }

            rows.add(row);
         }

         return rows;
      } finally {
         // A failure while closing is ignored so it cannot hide the result or an earlier
         // exception.
         try {
            reader.close();
         } catch (Exception ignored) {
         }

      }
   }

   /**
    * Accepts a null or empty name without checks; otherwise the name, stripped of its qualifier,
    * must match a query column, a "*" entry, a prefix wildcard or a column in allColumns, or an
    * unrecognized-column error is thrown.
    */
   public static void validateQueryColumn(String clientColName, List<ColumnInfo> queryColumns, List<ColumnInfo> allColumns) throws Exception {
      if(clientColName != null && clientColName.length() > 0) {
         clientColName = stripQualifier(clientColName);
         Iterator iterator = queryColumns.iterator();

         // Query columns are checked first, so a name they already contain is accepted without
         // scanning allColumns.
         while(iterator.hasNext()) {
            ColumnInfo col = (ColumnInfo)iterator.next();
            if(NameMatcher.matches(clientColName, getColumnName(col))) {
               return;
            }
         }

         iterator = allColumns.iterator();

         while(iterator.hasNext()) {
            ColumnInfo col = (ColumnInfo)iterator.next();
            String targetCol = getColumnName(col);
            if(targetCol != null) {
               if("*".equals(targetCol)) {
                  return;
               }

               // a trailing "*" acts as a prefix wildcard
               if(targetCol.endsWith("*") && clientColName.toLowerCase().startsWith(targetCol.toLowerCase().substring(0, targetCol.length() - 1))) {
                  return;
               }

               if(NameMatcher.matches(clientColName, targetCol)) {
                  return;
               }
            }
         }

         throw QueryExceptionFactory.create("QueryException", "Unrecognized column [{0}] in query.", new Object[]{clientColName});
      }
   }

   /**
    * A '#' takes precedence and keeps the text before its last occurrence, so "Title#Cache"
    * becomes "Title" and "a.b#c" becomes "a.b"; without '#', the text after the last dot is kept,
    * so "Docs.Title" becomes "Title".
    */
   private static String stripQualifier(String name) {
      int index = name.lastIndexOf("#");
      if(index > -1) {
         name = name.substring(0, index);
      } else {
         int qualIndex = name.lastIndexOf(".");
         if(qualIndex > -1) {
            name = name.substring(qualIndex + 1);
         }
      }

      return name;
   }
}
