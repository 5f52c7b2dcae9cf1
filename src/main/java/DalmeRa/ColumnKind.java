package DalmeRa;

/**
 * What a select-list entry is: a column of the table (or *), a constant, or a computed formula.
 */
public enum ColumnKind {
  Column, Constant, Computed
}
