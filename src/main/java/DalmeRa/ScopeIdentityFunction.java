package DalmeRa;

import java.util.List;

/**
 * SCOPE_IDENTITY(): the ID of the row the connection's last INSERT created, read from the rows the
 * last statement that inserted any returned (getLastResultsList); NULL before any insert.
 */
public class ScopeIdentityFunction extends BaseFunction {

  private SharePointConnection connection;

  public ScopeIdentityFunction(SharePointConnection connection) {
    this.connection = connection;
  }

  public String getInfo() {
    return "<rsb:info title='SCOPE_IDENTITY()' desc='Returns the ID of the row the last INSERT created.'><output desc='The ID.' xs:type='string'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws DataException {
    if( args != null && args.length != 0 )
      throw FunctionErrorFactory.create("SCOPE_IDENTITY", "No parameters are allowed.");
    List<ColumnInfo> rows = connection.getLastResultsList();
    if( rows == null || rows.size() == 0 )
      return null;
    return rows.get(rows.size() - 1).getValue("ID");
  }
}
