/*
 * A SysDataOperation built with a null constructor argument; nothing else is added.
 */
package DalmeRa;

/**
 * sharepointadoExecuteSelect: see SysDataOperation.
 */
public class ExecuteSelectOperation extends SysDataOperation {

  public ExecuteSelectOperation() {
    super(null);
  }
}
