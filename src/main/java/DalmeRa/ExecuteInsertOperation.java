/*
 * A SysDataOperation built with the constructor argument "New"; nothing else is added.
 */
package DalmeRa;

/**
 * sharepointadoExecuteInsert: see SysDataOperation.
 */
public class ExecuteInsertOperation extends SysDataOperation {

  public ExecuteInsertOperation() {
    super("New");
  }
}
