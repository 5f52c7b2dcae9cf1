/*
 * A SysDataOperation built with the constructor argument "Update"; nothing else is added.
 */
package DalmeRa;

/**
 * sharepointadoExecuteUpdate: see SysDataOperation.
 */
public class ExecuteUpdateOperation extends SysDataOperation {

  public ExecuteUpdateOperation() {
    super("Update");
  }
}
