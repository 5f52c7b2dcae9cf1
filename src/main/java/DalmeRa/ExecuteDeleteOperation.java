/*
 * A SysDataOperation built with the constructor argument "Delete"; nothing else is added.
 */
package DalmeRa;

/**
 * sharepointadoExecuteDelete: see SysDataOperation.
 */
public class ExecuteDeleteOperation extends SysDataOperation {

  public ExecuteDeleteOperation() {
    super("Delete");
  }
}
