package DalmeRa;

/**
 * Where a table's columns come from: the script's own info, the sys_tablecolumns script, or the
 * data (sys_data, or a deleted-rows table).
 */
public enum SchemaSource {
  FROM_SCRIPTINFO,
  FROM_COLUMNS,
  FROM_DATA
}
