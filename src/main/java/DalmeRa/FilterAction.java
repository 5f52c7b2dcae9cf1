package DalmeRa;

/**
 * What a column filter does with the columns it names: keeps them, drops them ("-col"), or keeps
 * all ("*").
 */
public enum FilterAction {
  ADD,
  REMOVE,
  STAR
}
