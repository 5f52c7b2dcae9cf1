package DalmeRa;

/**
 * What an expression stands for: a literal (Number, String, Bool, Null), a column of the row, or
 * an @parameter.
 */
public enum ValueKind {
  Number, String, Bool, Null, Column, Parameter
}
