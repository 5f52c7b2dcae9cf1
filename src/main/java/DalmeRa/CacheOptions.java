package DalmeRa;

/**
 * How a cache database stores what it is given, from the cache properties and cacheoptions.
 */
public class CacheOptions {
   public boolean storesUppercaseIdentifiers;
   public boolean storesLowercaseIdentifiers;
   public int transactionSize;
   public boolean enforcePrimaryKeys;
   public boolean autoCommit;
   public boolean alterSchema;
   public boolean withTruncate;
   public boolean dropExisting;
   public boolean replaceInvalidDatesWithNull;
   public boolean continueOnError;

   public void setStoresUppercaseIdentifiers(boolean value) {
      this.storesUppercaseIdentifiers = value;
   }

   public void setStoresLowercaseIdentifiers(boolean value) {
      this.storesLowercaseIdentifiers = value;
   }

   public void setTransactionSize(int value) {
      this.transactionSize = value;
   }

   public void setEnforcePrimaryKeys(boolean value) {
      this.enforcePrimaryKeys = value;
   }

   public void setAutoCommit(boolean value) {
      this.autoCommit = value;
   }

   public void setAlterSchema(boolean value) {
      this.alterSchema = value;
   }

   public void setWithTruncate(boolean value) {
      this.withTruncate = value;
   }

   public void setDropExisting(boolean value) {
      this.dropExisting = value;
   }

   public void setReplaceInvalidDatesWithNull(boolean value) {
      this.replaceInvalidDatesWithNull = value;
   }

   public void setContinueOnError(boolean value) {
      this.continueOnError = value;
   }
}
