package DalmeRa;

/**
 * How a cache database stores what it is given, from the cache properties and cacheoptions. Only
 * the case of the stored names changes what the cache databases here do; the other options are
 * taken and change nothing.
 */
public class CacheOptions {
   public boolean storesUppercaseIdentifiers;
   public boolean storesLowercaseIdentifiers;

   public void setStoresUppercaseIdentifiers(boolean value) {
      this.storesUppercaseIdentifiers = value;
   }

   public void setStoresLowercaseIdentifiers(boolean value) {
      this.storesLowercaseIdentifiers = value;
   }

   public void setTransactionSize(int value) {
   }

   public void setEnforcePrimaryKeys(boolean value) {
   }

   public void setAutoCommit(boolean value) {
   }

   public void setAlterSchema(boolean value) {
   }

   public void setWithTruncate(boolean value) {
   }

   public void setDropExisting(boolean value) {
   }

   public void setReplaceInvalidDatesWithNull(boolean value) {
   }

   public void setContinueOnError(boolean value) {
   }
}
