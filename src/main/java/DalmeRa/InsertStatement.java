/*
 * INSERT statement whose constructors both set the operation name, and whose createNew yields
 * another empty InsertStatement.
 */
package DalmeRa;

public class InsertStatement extends BaseStatement {

  public InsertStatement() {
    operation = "INSERT";
  }

  public InsertStatement(SqlSource source) throws Exception {
    super(source);
    operation = "INSERT";
  }

  @Override
  protected TableInfo createNew() {
    return new InsertStatement();
  }
}
