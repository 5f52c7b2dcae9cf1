package DalmeRa;

/**
 * What a script is exposed as: a table (it writes), a view (read only) or a stored procedure.
 */
public enum TableType {
  ST_TABLE,
  ST_VIEW,
  ST_STORED_PROCEDURE
}
