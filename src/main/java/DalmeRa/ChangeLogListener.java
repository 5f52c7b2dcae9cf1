package DalmeRa;

import java.sql.ResultSet;

/**
 * Receives the changes of a replication change set, one set between beginChangeSet and
 * endChangeSet.
 */
public interface ChangeLogListener {
   public void beginChangeSet(String rowId, ChangeSetInfo columns, boolean scnAvailable) throws QueryException;

   public void endChangeSet(String message, boolean commit);

   public void logInsertOrUpdate(String source, ResultSet batch) throws Exception;

   public void logUpdate(String source, ResultSet batch) throws Exception;

   public void writeDelete(String source, ResultSet batch) throws Exception;

   public void logInfo(int type, String info) throws QueryException;
}
