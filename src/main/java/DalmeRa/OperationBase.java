package DalmeRa;

/**
 * A write statement read from a SessionContext (UPSERT): the same family as BaseStatement, whose
 * createNew gives createInstance.
 */
public abstract class OperationBase extends BaseStatement {

  public OperationBase() {
  }

  public OperationBase(SessionContext session) throws Exception {
    super(session);
  }

  protected abstract TableInfo createInstance();

  @Override
  protected TableInfo createNew() {
    return createInstance();
  }
}
