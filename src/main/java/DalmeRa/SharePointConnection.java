/*
 * Holds the settings for one connection and runs schema scripts (.rsd and .rsb files on disk or
 * held in a script registry) through a script session, to answer table, view, column and procedure
 * metadata requests and to run data and transaction calls. Properties are stored under lower-cased
 * keys. They are layered in by open() and init(), and init() then builds the script session, the
 * optional cache database, the query processor and a cache key made from the sorted properties.
 * Metadata requests try an in-memory cache first, then an optional JDBC cache database, and only
 * then run a sys_* script through callProcedure and executeCall. The in-memory caches and
 * per-table lock objects are static and shared by every instance: LOCK guards them and also
 * serializes getTableSchemaFull. Change-log methods write replication SQL between beginChangeSet
 * and endChangeSet, and close() runs sys_disconnect before it releases resources.
 */
package DalmeRa;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SharePointConnection implements ScriptConnection, ChangeLogListener {
   /**
    * Embedded driver used when neither cachedriver nor cacheprovider is set. Only while this
    * driver is in effect does getCacheConnection build a jdbc:derby URL by itself.
    */
   public static final String DEFAULT_CACHE_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
   /**
    * Built by init when getCacheConnection yields a non-empty URL, and shut down in closeTemp.
    */
   CacheDatabase cacheDatabase = null;
   CacheDatabase metadataDatabase = null;
   /**
    * Filled at most once by syncReplica, which checks isInitialized before it loads table, view
    * and procedure schemas into it.
    */
   CacheDatabase replicaDatabase = null;
   /**
    * Created on demand by createTempDatabase as an SQLite database, and closed in closeTemp.
    */
   CacheDatabase tempDatabase = null;
   /**
    * Open only between beginChangeSet and endChangeSet. While it is null, every change-log write
    * method returns without writing anything.
    */
   BufferedWriter changeLogWriter = null;
   QueryProcessor queryProcessor = null;
   QueryCache queryCache = null;
   /**
    * One static monitor for all instances. It guards metadataCaches and tableLocks and serializes
    * getTableSchemaFull, so two connections never run a table-list query at the same moment.
    */
   private static final Object LOCK = new Object();
   /**
    * Maps an upper-cased table name to a monitor object that getColumnSchemaFull locks. Two
    * connections that ask for columns of the same table therefore wait for each other, while
    * different tables proceed in parallel.
    */
   private static Hashtable<String, Object> tableLocks = new Hashtable();
   /**
    * Property name constants. They are written in lower case without spaces because putProperty
    * normalizes keys to exactly that form before storing them.
    */
   public static final String FEED = "feed";
   public static final String RSB_FOLDER = "rsbfolder";
   public static final String RSB_SCRIPT = "rsbscript";
   public static final String CACHE_PARTIAL = "cachepartial";
   public static final String CACHE_METADATA = "cachemetadata";
   public static final String ALLOW_CUSTOM_FUNCTIONS = "allowcustomfunctions";
   public static final String STORES_UPPERCASE_IDENTIFIERS = "storesuppercaseidentifiers";
   public static final String STORES_LOWERCASE_IDENTIFIERS = "storeslowercaseidentifiers";
   public static final String ENFORCE_PRIMARY_KEYS = "enforceprimarykeys";
   public static final String CACHE_AUTOCOMMIT = "cacheautocommit";
   public static final String CACHE_TRANSACTION_SIZE = "cachetransactionsize";
   public static final String REPLACE_INVALID_DATES_WITH_NULL = "replaceinvaliddateswithnull";
   public static final String ENABLE_MULTIPLE_SYNCS = "enablemultiplesyncs";
   public static final String SUPPORT_ENHANCED_SQL = "supportenhancedsql";
   public static final String PRELOAD_DATA_LOCATION = "preloaddatalocation";
   public static final String REPLICATION_LOG_FOLDER = "replicationlogfolder";
   public static final String DEFAULT_COLUMN_SIZE = "defaultcolumnsize";
   public static final String REPORT_INVALID_TYPE_AS_NULL = "reportinvalidtypeasnull";
   public static final String SCHEMA = "schema";
   public static final String PROFILE = "profile";
   public static final String ALLOW_UPDATE_READONLY_COLUMNS = "allowupdatereadonlycolumns";
   public static final String APPLICATION_SETTINGS = "applicationsettings";
   public static final String PROFILE_SETTINGS = "profilesettings";
   public static final String MAX_LOG_FILE_SIZE = "maxlogfilesize";
   /**
    * The leading underscore keeps this key out of the cache key, since buildConnectionString(true)
    * skips every underscore-prefixed name.
    */
   public static final String USER_CONNECTION = "_userconnection";
   public static final String CULTURE = "culture";
   public static final int ISOLATION_NONE_ZERO = 0;
   public static final int ONE = 1;
   public static final int TWO = 2;
   public static final int THREE = 3;
   public static final int FOUR = 4;
   /**
    * The TRANSACTION_* codes are isolation levels; setIsolationLevel accepts all but
    * TRANSACTION_CHAOS and TRANSACTION_SNAPSHOT, and sends TRANSACTION_NONE as REPEATABLE READ.
    */
   public static final int TRANSACTION_NONE = -1;
   public static final int TRANSACTION_CHAOS = 16;
   public static final int TRANSACTION_READ_UNCOMMITTED = 256;
   public static final int TRANSACTION_READ_COMMITTED = 4096;
   public static final int TRANSACTION_REPEATABLE_READ = 65536;
   public static final int TRANSACTION_SERIALIZABLE = 1048576;
   public static final int TRANSACTION_SNAPSHOT = 16777216;
   public static final int MODE_ZERO = 0;
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;
   public static final int MODE_TWO_ALT = 2;
   /**
    * Subfolder name that resolveCacheLocation appends to the location's folder when it derives a
    * cache database path.
    */
   private String cacheFolderName = "cache";
   /**
    * The next page to fetch. setNextPage replaces it when a result's last record carries a new
    * rows@next token, and executeQuery both consumes and advances it.
    */
   PageRequest pendingPage = null;
   private QueryRunner queryExecutor = null;
   /**
    * Script session created by createDriver. executeCall calls init when it is still null, so
    * callers do not need to open the connection first.
    */
   ScriptSession session;
   private boolean connected = false;
   private int pendingCount = 0;
   private boolean flatProcedureResults = false;
   private boolean cacheLocationCreated = false;
   private ColumnInfo lastRecord = null;
   /**
    * Stays empty until init builds it from the properties. After that, putProperty rebuilds it on
    * every change so that the metadata and query caches follow the current settings.
    */
   private String cacheKey = "";
   private DataResultSet currentResult = null;
   /**
    * Connection properties keyed by lower-cased, whitespace-free names. Values are never null
    * because putProperty skips null values.
    */
   private Hashtable<String, String> properties = new Hashtable();
   private List<ColumnInfo> lastResults = null;
   /**
    * Process-wide metadata caches keyed by the lower-cased cache key, so connections with the same
    * cache-relevant settings share table and column metadata.
    */
   static Hashtable<String, MetadataCache> metadataCaches = new Hashtable();
   /**
    * Per-instance cache used only when schemaCacheSeconds is 0. It is read with a fixed 120-second
    * window.
    */
   MetadataCache defaultMetadataCache = new MetadataCache();
   public String lastResultsKey = null;
   private ResultSet sqlResultSet = null;
   private ResultSet keySqlResultSet = null;
   private int resultLimit = -1;
   public QueryState pageState;
   public AuthenticationHandler authHandler;
   public CallInterceptor callHandler;
   public static String CONNECTION_OBJECT_PROPERTY = "connectionobject";
   public static String CONNECTION_UID_PROPERTY = "connectionuid";
   public String sessionId;
   String SchemaName;
   String userName;
   /**
    * A value of -1 disables the check. Otherwise executeCall sets hasMoreResults when a table data
    * call returns more rows than this.
    */
   public int largeResultThreshold = -1;
   public boolean hasMoreResults = false;
   /**
    * Timestamp that names the current change log. It is set in beginChangeSet and reused in
    * endChangeSet to find the same file again.
    */
   private String changeSetStamp = "";
   private String cachedPath = null;
   /**
    * Lower-cased type names from the ignoretypes property. It is loaded on the first call to
    * mapIgnoredType and kept for the life of the connection.
    */
   private ArrayList<String> ignoredTypes = null;
   /**
    * -1 means the maxprecision property has not been read yet, and 0 means no precision override.
    */
   private int maxPrecision = -1;
   private String spareString = null;
   private String userConnectionName = null;
   /**
    * Filled by loadQueryMetadata under upper-cased column names, so lookups are case-insensitive.
    */
   private Hashtable<String, ColumnDefinition> columnDefinitions = new Hashtable();
   private Hashtable<String, ConstantValue> constantValues = new Hashtable();
   private SharePointScriptRegistry scriptCatalog;
   FunctionRegistry functionRegistry = null;
   ValueMode emptyValueMode = ValueMode.EMPTY_DEFAULT;
   ValueMode nullValueMode = ValueMode.NULL_DEFAULT;
   /**
    * Key under which init registers this connection and disconnectInternal removes it again.
    */
   String uniqueId = IdGenerator.newId();
   OAuthManager oauthHelper = null;
   private String logSession = null;
   int queryCacheSize = -1;
   /**
    * Seconds that schema entries stay valid in the shared caches. A value of 0 switches reads and
    * writes to the per-instance default cache.
    */
   int schemaCacheSeconds = 3600;
   boolean fromTemplate = false;
   /**
    * Static map of function name to implementing class. buildFunctionClasses builds it once and
    * every session receives it.
    */
   private static Hashtable<String, Class> functionClasses = null;
   private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

   public int getTimeout() {
      // Falls back to 15 seconds whenever parsing the timeout property throws.
      int timeout = 15;

      try {
         timeout = BooleanUtil.parseInt(this.getProperty("timeout"));
      } catch (Exception e) {
      }

      return timeout;
   }

   private String getUserConnection() {
      // Loaded once. The constructor seeds the property with this object's hash code, so log lines
      // can tell connections apart.
      if (this.userConnectionName == null) {
         this.userConnectionName = this.getProperty("_userconnection");
      }

      return this.userConnectionName;
   }

   /**
    * With CacheKeyProperties configured, only keys found in that list go into the cache key. The
    * key is lower-cased, but the list is searched as written. Without the list, every key goes in
    * except those named in the fixed exclusion list.
    */
   private boolean isCacheKeyProperty(String key) {
      boolean result = false;
      String keyProperties = AppConfig.settings.getString("CacheKeyProperties");
      if (!BooleanParser.isEmpty(keyProperties)) {
         if (keyProperties.indexOf(key.toLowerCase()) != -1) {
            result = true;
         }
      } else if (";schemacacheduration;other;".indexOf(";" + key.toLowerCase() + ";") == -1) {
         result = true;
      }

      return result;
   }

   private String validateScale(String precision, String scale, String dataTypeName) throws QueryException {
      String result = null;
      // Scale is checked only when both precision and scale are non-empty and the type is decimal,
      // double or float. For every other case the method returns null, so callers get no scale.
      if (scale != null && !scale.equals("") && precision != null && !precision.equals("")) {
         String dataType = dataTypeName.toLowerCase();
         if (dataType.equals("decimal") || dataType.equals("double") || dataType.equals("float")) {
            try {
               int iScale = BooleanUtil.parseInt(scale);
               int iPrecision = BooleanUtil.parseInt(precision);
               // A scale larger than the precision is clamped to one less than the precision. For
               // example, precision 5 with scale 8 gives "4", while precision 10 with scale 2
               // keeps "2".
               if (iScale > iPrecision) {
                  result = "" + (iPrecision - 1);
               } else {
                  result = "" + scale;
               }
            } catch (Exception e) {
               throw ErrorFactory.create("InvalidConnectionProperty", "Invalid schema configuration: The scale and size (precision) must be numeric.", new Object[0]);
            }
         }
      }

      return result;
   }

   /**
    * Two adjustments in turn: a missing or non-positive string size becomes the default column
    * size, then a configured maxprecision replaces the size of decimal, double and float columns.
    * For example, size "" of type string becomes "2000" when defaultcolumnsize is unset, and with
    * maxprecision 18 a decimal of size 38 becomes "18".
    */
   private String adjustColumnSize(String lengthStr, String dataType) throws QueryException {
      String adjusted = lengthStr;

      try {
         int len = 0;
         if (lengthStr != null && lengthStr.length() > 0) {
            len = Integer.parseInt(adjusted);
         }

         if (len <= 0 && dataType.equalsIgnoreCase("string")) {
            adjusted = "" + this.getDefaultColumnSize();
         }
      } catch (Exception e) {
      }

      if (this.maxPrecision == -1) {
         String propVal = this.getProperty("maxprecision");
         // The field is set to 0 before parsing, so the property is read only once. After a bad
         // value the field also stays 0, and the error is thrown on the first call only.
         this.maxPrecision = 0;
         if (propVal != null && !propVal.equals("")) {
            try {
               this.maxPrecision = BooleanUtil.parseInt(propVal);
            } catch (Exception e) {
               throw ErrorFactory.create("InvalidConnectionProperty", "Incorrect value for the connection property Max Precision. It requires an integer. The following value was provided: {0}.", new Object[]{propVal});
            }
         }
      }

      if (this.maxPrecision > 0) {
         String dt = dataType.toLowerCase();
         if (dt.equals("decimal") || dt.equals("double") || dt.equals("float")) {
            adjusted = "" + this.maxPrecision;
         }
      }

      return adjusted;
   }

   private String mapIgnoredType(String dataType) throws QueryException {
      // Any type named in the ignoretypes property is reported as "string". For example, with
      // ignoretypes "Decimal,Date" a "date" column maps to "string", while "int" passes through
      // unchanged.
      String mapped = dataType;
      if (this.ignoredTypes == null) {
         this.ignoredTypes = new ArrayList();
         String itypes = this.getProperty("ignoretypes");
         if (itypes != null && !itypes.equals("")) {
            itypes = itypes.toLowerCase();

            try {
               String[] itypesParts = BooleanParser.split(itypes, ",");

               for(int i = 0; i < itypesParts.length; ++i) {
                  this.ignoredTypes.add(itypesParts[i]);
               }
            } catch (Exception e) {
               throw ErrorFactory.create("InvalidConnectionProperty", "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].", new Object[]{itypes});
            }
         }
      }

      // The lookup lower-cases the data type, matching the lower-cased list built above.
      if (this.ignoredTypes.size() > 0 && this.ignoredTypes.contains(dataType.toLowerCase())) {
         mapped = "string";
      }

      return mapped;
   }

   /**
    * Looks up or creates the shared cache for a connection key under LOCK, so concurrent callers
    * with the same key get the same instance.
    */
   private static MetadataCache getMetadataCache(String key) {
      key = key.toLowerCase();
      synchronized(LOCK) {
         MetadataCache cache = metadataCaches.get(key);
         if (cache == null) {
            cache = new MetadataCache();
            metadataCaches.put(key, cache);
         }

         return cache;
      }
   }

   private void removeMetadataCache(String key) {
      key = key.toLowerCase();
      synchronized(LOCK) {
         metadataCaches.remove(key);
      }
   }

   /**
    * With a positive value, asks every shared cache to expire against that many seconds. The
    * per-instance default cache is always expired against 120 seconds, whatever value is passed.
    */
   private void flushMetadataCaches(int seconds) {
      synchronized(LOCK) {
         if (seconds > 0) {
            Set<String> keys = metadataCaches.keySet();
            Iterator it = keys.iterator();

            while(it.hasNext()) {
               String key = (String)it.next();
               MetadataCache cache = metadataCaches.get(key);
               cache.expire(seconds);
            }
         }

         this.defaultMetadataCache.expire(120);
      }
   }

   /**
    * Builds a text dump of every shared metadata cache, one block per connection key, while
    * holding LOCK so the key set cannot change during iteration.
    */
   static String dumpMetadataCache() {
      synchronized(LOCK) {
         StringBuffer sb = new StringBuffer();
         sb.append("[MetaData Cache Dump Begin], Total: " + metadataCaches.keySet().size()).append("\n");
         Iterator it = metadataCaches.keySet().iterator();

         while(it.hasNext()) {
            String key = (String)it.next();
            sb.append("\n").append("CONN [" + key + "]");
            MetadataCache cache = metadataCaches.get(key);
            sb.append(cache.dump());
         }

         sb.append("[MetaData Cache Dump End]");
         return sb.toString();
      }
   }

   /**
    * Table names are upper-cased for lookup, matching how cacheColumns stores them. A null result
    * means a miss, and the caller then fetches the columns itself.
    */
   private List<ColumnInfo> getCachedColumns(String cacheKey, String tableName, int seconds) {
      List<ColumnInfo> columns;
      // This mirrors cacheColumns: a non-zero duration reads the shared cache for the key, and 0
      // reads the instance cache with its 120-second window.
      if (seconds != 0) {
         columns = getMetadataCache(cacheKey).getColumns(tableName.toUpperCase(), seconds);
      } else {
         columns = this.defaultMetadataCache.getColumns(tableName.toUpperCase(), 120);
      }

      if (columns != null) {
         columns = SharePointMetaData.copyRows(columns);
         this.logMessage("Retreived " + columns.size() + " cached columns of the table " + tableName, 5);
      }

      return columns;
   }

   private ColumnInfo getCachedTable(String cacheKey, String tableName, TableType type, int seconds) {
      // Only tables and views are cached. Any other type, or an empty name, gives null, which
      // callers treat as a miss.
      if (tableName != null && tableName.length() > 0) {
         ColumnInfo table = null;
         if (type == TableType.ST_TABLE) {
            if (seconds != 0) {
               table = getMetadataCache(cacheKey).getTable(tableName.toUpperCase(), seconds);
            } else {
               table = this.defaultMetadataCache.getTable(tableName.toUpperCase(), 120);
            }
         } else if (type == TableType.ST_VIEW) {
            if (seconds != 0) {
               table = getMetadataCache(cacheKey).getView(tableName.toUpperCase(), seconds);
            } else {
               table = this.defaultMetadataCache.getView(tableName.toUpperCase(), 120);
            }
         }

         if (table != null) {
            // The hit is wrapped in a new RowImpl over Item.copy of the cached item before it is
            // returned.
            table = new RowImpl(Item.copy(((RowImpl)table).getItem(), false));
         }

         return table;
      } else {
         return null;
      }
   }

   private void cacheColumns(String key, String tableName, List<ColumnInfo> columns, int seconds) {
      // Empty column lists are not stored, so a table that returned nothing is queried again next
      // time.
      if (columns != null && columns.size() != 0 && tableName != null && tableName.length() != 0) {
         getMetadataCache(key).putColumns(tableName.toUpperCase(), columns);
         // With a duration of 0 the columns are also put in the instance cache, which is the only
         // place getCachedColumns reads from in that mode.
         if (seconds == 0) {
            this.defaultMetadataCache.putColumns(tableName.toUpperCase(), columns);
         }

         this.logMessage("Caching " + columns.size() + " columns of the table " + tableName, 5);
      }
   }

   private void cacheTable(String key, String tableName, ColumnInfo table, TableType type, int seconds) {
      if (table != null && tableName.length() != 0) {
         MetadataCache cache = getMetadataCache(key);
         if (type == TableType.ST_TABLE) {
            cache.putTable(tableName.toUpperCase(), table);
            if (seconds == 0) {
               this.defaultMetadataCache.putTable(tableName.toUpperCase(), table);
            }
         } else if (type == TableType.ST_VIEW) {
            cache.putView(tableName.toUpperCase(), table);
            if (seconds == 0) {
               this.defaultMetadataCache.putView(tableName.toUpperCase(), table);
            }
         }

      }
   }

   public void setTimeout(int seconds) {
      // Stored as a string property, so getTimeout parses it back on each read.
      this.putProperty("timeout", "" + seconds);
   }

   public String getLocation() {
      // An unset location becomes the empty string, so callers can test it with isEmpty.
      String location = this.resolveLocation(this.getProperty("location"));
      if (location == null) {
         location = "";
      }

      return location;
   }

   public String getDirectory() {
      String schemaName = this.getSchemaName();
      // Scripts for the default schema live directly in the location. Any other schema name is
      // joined to it as a subfolder through combinePath, for example location "/data/scripts" with
      // schema "Lists" gives the Lists subfolder.
      return schemaName.equalsIgnoreCase("SharePoint") ? this.getLocation() : BooleanParser.combinePath(this.getLocation(), schemaName);
   }

   public String getLogFile() {
      String location = this.resolveLocation(this.getProperty("logfile"));
      return location == null ? "" : location;
   }

   public String getPseudoColumns() {
      return this.getProperty("PseudoColumns");
   }

   public void setPseudoColumns(String pseudoCols) {
      this.putProperty("PseudoColumns", pseudoCols);
   }

   private String resolveLocationLink(String location) {
      // Returns null in every case, so resolveLocation and resolveFilePath keep '~' paths as they
      // were given.
      return null;
   }

   private String resolveLocation(String location) {
      // Null and empty locations are returned as they are.
      if (location != null && location.length() > 0) {
         if (location.charAt(0) == '~') {
            String newLocation = this.resolveLocationLink(location);
            if (newLocation != null) {
               location = newLocation;
            }
         }

         return location;
      } else {
         return location;
      }
   }

   String getCanonicalFolder() throws Exception {
      String location = this.getLocation();
      // Base folder against which getLogPath joins a relative log file name.
      return location != null ? location : (new File(".")).getCanonicalPath();
   }

   /**
    * Resolution order: an empty or absolute path is returned unchanged. A relative path is tried
    * against the working directory, as a file only when allowFile is true, or as an existing directory.
    * Otherwise it is joined to the folder holding this class's code source. Any exception returns
    * null.
    */
   String resolveFilePath(String path, boolean allowFile) {
      try {
         // Empty paths go back unchanged before any file-system call is made.
         if (BooleanParser.isEmpty(path)) {
            return path;
         }

         if (BooleanParser.isAbsolutePath(path)) {
            return path;
         }

         String resolvedLink = this.resolveLocationLink(path);
         if (resolvedLink != null) {
            return resolvedLink;
         }

         String cwd = (new File(".")).getCanonicalPath();
         String filename = BooleanParser.combinePath(cwd, path);
         // Only with allowFile does an existing file under the working directory count; otherwise only
         // a directory there is accepted.
         if (allowFile && BooleanParser.fileExists(filename)) {
            return filename;
         }

         if (BooleanParser.directoryExists(filename)) {
            return filename;
         }

         String jarDir = "";

         try {
            // The code-source path is URL-decoded so that escaped characters such as %20 become
            // real path characters before the folder is taken.
            String classLocation = URLDecoder.decode(this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
            // Drops the '/' before a Windows drive letter ("/C:/...") before taking its folder.
            if (classLocation.matches("/[A-Za-z]:.*")) {
               classLocation = classLocation.substring(1);
            }

            // Keeps everything before the last '/', giving the folder that holds the jar or
            // classes directory.
            jarDir = classLocation.substring(0, classLocation.lastIndexOf("/"));
         } catch (Exception e) {
         }

         filename = BooleanParser.combinePath(jarDir, path);
         return filename;
      } catch (Exception e) {
         return null;
      }
   }

   private CacheOptions createCacheOptions() {
      // Individual properties are applied first. enforceprimarykeys falls back to the global
      // setting only when the connection leaves it empty, and the cacheoptions list applied last
      // can only switch options on, never off.
      CacheOptions options = new CacheOptions();
      String cacheValue = this.getUppercaseIdentifierSetting();
      if (cacheValue != null && cacheValue.length() > 0) {
         options.setStoresUppercaseIdentifiers(this.parseBoolean(cacheValue));
      }

      cacheValue = this.getLowercaseIdentifierSetting();
      if (cacheValue != null && cacheValue.length() > 0) {
         options.setStoresLowercaseIdentifiers(this.parseBoolean(cacheValue));
      }

      cacheValue = this.getCacheTransactionSize();
      if (cacheValue != null && cacheValue.length() > 0) {
         // A non-numeric transaction size becomes 0 through parseIntOr instead of failing.
         options.setTransactionSize(this.parseIntOr(cacheValue, 0));
      }

      cacheValue = this.getEnforcePrimaryKeySetting();
      if (cacheValue != null && cacheValue.length() > 0) {
         options.setEnforcePrimaryKeys(this.parseBoolean(cacheValue));
      } else {
         String globalValue = AppConfig.settings.getString("EnforcePrimaryKeys");
         if (globalValue != null && globalValue.length() > 0) {
            options.setEnforcePrimaryKeys(this.parseBoolean(globalValue));
         }
      }

      String val = this.properties.get("cacheoptions");
      if (val != null && val.length() > 0) {
         // Whitespace is removed before splitting, so "AutoCommit, DropExisting" yields the two
         // names "AutoCommit" and "DropExisting". Unknown names are ignored.
         String[] vals = BooleanParser.replaceAll(val, "\\s+", "").split(",");

         for(int i = 0; i < vals.length; ++i) {
            String v = vals[i];
            if (v.equalsIgnoreCase("AutoCommit")) {
               options.setAutoCommit(true);
            } else if (v.equalsIgnoreCase("AlterSchema")) {
               options.setAlterSchema(true);
            } else if (v.equalsIgnoreCase("WithTruncate")) {
               options.setWithTruncate(true);
            } else if (v.equalsIgnoreCase("DropExisting")) {
               options.setDropExisting(true);
            } else if (v.equalsIgnoreCase("EnforcePrimaryKeys")) {
               options.setEnforcePrimaryKeys(true);
            } else if (v.equalsIgnoreCase("ReplaceInvalidDatesWithNull")) {
               options.setReplaceInvalidDatesWithNull(true);
            } else if (v.equalsIgnoreCase("StoresUppercaseIdentifiers")) {
               options.setStoresUppercaseIdentifiers(true);
            } else if (v.equalsIgnoreCase("StoresLowercaseIdentifiers")) {
               options.setStoresLowercaseIdentifiers(true);
            } else if (v.equalsIgnoreCase("ContinueOnError")) {
               options.setContinueOnError(true);
            }
         }
      }

      return options;
   }

   public void setLocation(String location) {
      this.putProperty("Location", location);
   }

   public void setProperty(String name, String value) {
      this.putProperty(name, value);
   }

   public void putProperty(String name, String value) {
      // The key is lower-cased and every whitespace run is removed, so "Cache Location" is stored
      // as "cachelocation". getProperty lower-cases only, so callers must pass names without
      // spaces.
      String key = BooleanParser.replaceAll(name.toLowerCase(), "\\s+", "");
      if (this.properties == null) {
         this.properties = new Hashtable();
      }

      // A null value is not stored and does not remove an existing entry either.
      if (value != null) {
         this.properties.put(key, value);
         // The aliases check the name exactly as passed, so "uid" is copied to "user" but "UID" is
         // not.
         if (name.equals("uid")) {
            this.properties.put("user", value);
         }

         if (name.equals("pwd")) {
            this.properties.put("password", value);
         }
      }

      // The cache key is rebuilt only after init has first built it. Before that, changes simply
      // accumulate in the property table.
      if (!BooleanParser.isEmpty(this.cacheKey)) {
         this.cacheKey = this.buildConnectionString(true);
      }

   }

   public String getProperty(String name) {
      return this.properties.get(name.toLowerCase());
   }

   public void applyOtherSettings() throws Exception {
      // Applied in this order: other, then application settings, then profile settings, so a name
      // set in a later group overwrites an earlier one.
      if (this.properties.containsKey("other")) {
         this.applyPropertyString(this.properties.get("other"));
      }

      if (this.properties.containsKey("applicationsettings")) {
         this.applyPropertyString(this.properties.get("applicationsettings"));
      }

      if (this.properties.containsKey("profilesettings")) {
         this.applyPropertyString(this.properties.get("profilesettings"));
      }

   }

   public void applyPropertyString(String value) throws Exception {
      // Each parsed pair goes through putProperty, so names are normalized and aliases such as
      // uid→user apply.
      Hashtable settings = ValueConverter.parseProperties(value);
      Enumeration names = settings.keys();

      while(names.hasMoreElements()) {
         String name = (String)names.nextElement();
         this.putProperty(name, (String)settings.get(name));
      }

   }

   public void loadRuntimeSettings() throws Exception {
      String runtimePath = this.properties.get("runtimesettings");
      if (runtimePath != null && runtimePath.length() > 0) {
         File file = new File(runtimePath);
         // A configured file that does not exist is an error rather than being silently skipped.
         if (file.exists() == false) {
            throw ErrorFactory.create("ConnectionException", "Loading runtime settings failed. The file specified does not exist. File: {0}.", new Object[]{runtimePath});
         } else {
            String str = BooleanParser.readFile(runtimePath);

            int beginIndex;
            // Leading and trailing whitespace is trimmed, then each line becomes one ';'-separated
            // pair. For example, "a=1\r\nb=2\n" becomes "a=1;b=2" before it is parsed.
            for(beginIndex = 0; beginIndex < str.length() && Character.isWhitespace(str.charAt(beginIndex)); ++beginIndex) {
            }

            int endIndex;
            for(endIndex = str.length() - 1; endIndex > beginIndex && Character.isWhitespace(str.charAt(endIndex)); --endIndex) {
            }

            str = str.substring(beginIndex, endIndex + 1);
            str = str.replaceAll("\r\n", "\n");
            str = str.replaceAll("\n", ";");
            Hashtable runtimeSettings = ValueConverter.parseProperties(str);
            Enumeration names = runtimeSettings.keys();

            while(names.hasMoreElements()) {
               String name = (String)names.nextElement();
               this.setProperty(name, (String)runtimeSettings.get(name));
            }

         }
      }
   }

   public void addDynamicProperties() throws Exception {
      // Runs only when the HasDynamicProperty setting is on.
      if (AppConfig.settings.getBoolean("HasDynamicProperty")) {
         List<ColumnInfo> dynamicProperties = this.getDynamicProperties();
         Iterator it = dynamicProperties.iterator();

         while(it.hasNext()) {
            ColumnInfo info = (ColumnInfo)it.next();
            String propertyName = info.getValue("info:name");
            if (propertyName != null) {
               propertyName = BooleanParser.replaceAll(propertyName.toLowerCase(), "\\s+", "");
               // A value the user already set is kept. Only missing names get the script's
               // default, and a missing default becomes the empty string.
               if (!this.properties.containsKey(propertyName)) {
                  String defaultValue = info.getValue("info:default");
                  this.properties.put(propertyName, defaultValue == null ? "" : defaultValue);
               }
            }
         }
      }

   }

   public List<ColumnInfo> getDynamicProperties() throws Exception {
      List<ColumnInfo> result = new ArrayList();
      String rsdName = "sys_connect.rsd";
      // The sys_connect script may be a file in the schema directory or a script held by the
      // registry.
      if (BooleanParser.fileExists(BooleanParser.combinePath(this.getDirectory(), rsdName)) || this.getSchemaLoader().hasScript(rsdName)) {
         List<ColumnInfo> columns = this.getProcedureInfo("sys_connect", true);
         Iterator it = columns.iterator();

         while(it.hasNext()) {
            ColumnInfo info = (ColumnInfo)it.next();
            String direction = info.getValue("info:type");
            // Only input parameters of sys_connect count as connection properties. Outputs and
            // other entries are dropped.
            if (direction != null && direction.equalsIgnoreCase("input")) {
               result.add(info);
            }
         }
      }

      return result;
   }

   public String getCacheDriver() {
      // cachedriver takes priority over cacheprovider, and the embedded default applies when both
      // are empty.
      String result = this.getProperty("cachedriver");
      if (BooleanParser.isEmpty(result)) {
         result = this.getProperty("cacheprovider");
      }

      return result != null && result.length() > 0 ? result : DEFAULT_CACHE_DRIVER;
   }

   public String getCacheConnection() throws Exception {
      String connection = this.getProperty("cacheconnection");
      // Only the embedded default driver gets a generated URL. Any other driver must have
      // cacheconnection set, which init enforces.
      if (BooleanParser.isEmpty(connection) && this.getCacheDriver().toLowerCase().equals(DEFAULT_CACHE_DRIVER.toLowerCase())) {
         String location = this.getCacheLocation();
         if (BooleanParser.isEmpty(location)) {
            // When no cache location is set, one is derived and stored back as a property, so
            // later calls reuse the same path. For example, location "/x/cache" gives
            // "jdbc:derby:/x/cache;create=true".
            this.cacheLocationCreated = true;
            location = this.resolveCacheLocation();
            this.putProperty("cachelocation", location);
         }

         connection = "jdbc:derby:" + location + ";create=true";
      }

      return connection;
   }

   private void validateLocation() throws Exception {
      String location = this.getLocation();
      if (!BooleanParser.isEmpty(location)) {
         // Checks the folder of the configured location, so a location that names a file passes
         // when that file's folder exists.
         String canonicalLocation = BooleanParser.getFolder(location);
         if (!BooleanParser.fileExists(canonicalLocation)) {
            throw ErrorFactory.create("ConnectionException", "The file or the folder provided in the connection string does not exist. Location: {0}", new Object[]{location});
         }
      }
   }

   String resolveCacheLocation() throws Exception {
      // Fails early with a connection error when the configured location's folder is missing.
      this.validateLocation();
      String cacheLocation = "";
      String resolved = BooleanParser.getFolder(this.getLocation());
      String unresolved = this.resolveFilePath(this.getLocation(), false);
      // When the location gives a folder, the cache lives in its "cache" subfolder and the method
      // returns at once.
      if (!BooleanParser.isEmpty(resolved)) {
         cacheLocation = BooleanParser.combinePath(resolved, this.cacheFolderName);
         return cacheLocation;
      } else if (!BooleanParser.isEmpty(unresolved)) {
         BooleanParser.combinePath(unresolved, this.cacheFolderName);
      }

      try {
         // Without a location, the cache is named after the code-source file without its
         // extension. For example, "/opt/lib/driver.jar" gives "driver", which resolveFilePath
         // then resolves as a relative path.
         String classLocation = URLDecoder.decode(this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
         File file = new File(classLocation);
         cacheLocation = file.getName();
         int i = cacheLocation.lastIndexOf('.');
         if (i > -1) {
            cacheLocation = cacheLocation.substring(0, i);
         }
      } catch (Exception e) {
      }

      cacheLocation = this.resolveFilePath(cacheLocation, true);
      String temp = cacheLocation;
      File dbFile = new File(cacheLocation);
      boolean writable = true;
      if (!dbFile.exists()) {
         // probe whether the location is writable; the probe file is removed again
         try {
            // createNewFile returns false when the file could not be created, and an exception
            // leaves writable true.
            writable = dbFile.createNewFile();
         } catch (Exception e) {
         } finally {
            if (dbFile.exists()) {
               try {
                  dbFile.delete();
               } catch (Exception e) {
               }
            }

         }

         // After the probe, the location also counts as writable if a file exists there.
         writable = writable || dbFile.exists();
      }

      boolean accessible = dbFile.canRead() || dbFile.canWrite();
      if (!writable && !accessible) {
         cacheLocation = temp;
      }

      return cacheLocation;
   }

   public String getCacheLocation() {
      return this.resolveLocation(this.getProperty("cachelocation"));
   }

   private boolean parseBoolean(String value) {
      // Any parse failure reads as false, so a malformed flag behaves like an unset one.
      boolean result = false;

      try {
         result = BooleanUtil.parseBoolean(value);
      } catch (Exception e) {
      }

      return result;
   }

   private int parseIntOr(String value, int defaultResult) {
      // Returns defaultResult for null or non-numeric input instead of throwing.
      int result = defaultResult;

      try {
         result = Integer.parseInt(value);
      } catch (Exception e) {
      }

      return result;
   }

   public boolean isCacheMetadata() {
      return this.getBooleanProperty("cachemetadata", false);
   }

   public boolean isReplaceInvalidDates() {
      // A malformed value reads as false.
      try {
         return this.getBooleanProperty("replaceinvaliddateswithnull", false);
      } catch (Exception e) {
      }

      return false;
   }

   public Boolean isEnableMultipleSyncs() {
      String value = this.getProperty("enablemultiplesyncs");
      // Defaults to true when the property is empty, unlike most flags here, which default to
      // false.
      boolean result = true;
      if (value != null && value.length() > 0) {
         result = this.parseBoolean(value);
      }

      return result;
   }

   public String getUppercaseIdentifierSetting() {
      return this.properties.get("storesuppercaseidentifiers");
   }

   public String getLowercaseIdentifierSetting() {
      return this.properties.get("storeslowercaseidentifiers");
   }

   public String getEnforcePrimaryKeySetting() {
      return this.properties.get("enforceprimarykeys");
   }

   public String getCacheTransactionSize() {
      return this.properties.get("cachetransactionsize");
   }

   public int getDefaultColumnSize() throws QueryException {
      // Defaults to 2000 when the property is unset or empty.
      String defaultColSize = this.properties.get("defaultcolumnsize");
      if (defaultColSize == null || defaultColSize.length() <= 0) {
         defaultColSize = "2000";
      }

      return ValueConverter.toInt(defaultColSize);
   }

   public void setCacheLocation(String value) {
      // Writes straight into the table, bypassing putProperty, so the cache key is not rebuilt.
      // Empty values are ignored.
      if (!BooleanParser.isEmpty(value)) {
         if (this.properties == null) {
            this.properties = new Hashtable();
         }

         this.properties.put("cachelocation", value);
      }

   }

   public boolean isOffline() {
      // Offline mode stops getColumnsFromTable from running scripts when the disk cache has no
      // rows.
      return this.parseBoolean(this.getProperty("offline"));
   }

   public void setOffline(boolean value) {
      this.putProperty("offline", "" + value);
   }

   List<ColumnInfo> getSchemaList(String schemaName) throws Exception {
      return this.getAdoNetSchema(schemaName);
   }

   public String getSchemaName() {
      String result = this.resolveSchemaOrProfile();
      // An empty schema or profile falls back to the built-in default name, which getDirectory
      // treats as the location itself.
      return result != null && result.length() > 0 ? result : "SharePoint";
   }

   private String resolveSchemaOrProfile() {
      // Schema and profile properties count only when AllowMultipleSchemas is enabled. Otherwise
      // the empty string makes getSchemaName use the default.
      if (!AppConfig.settings.getBoolean("AllowMultipleSchemas")) {
         return "";
      } else {
         // schema takes priority over profile.
         String result = this.getProperty("schema");
         if (result == null || result.length() <= 0) {
            result = this.getProperty("profile");
         }

         return result;
      }
   }

   public SharePointScriptRegistry getSchemaLoader() throws Exception {
      // Loaded once per connection. disconnectInternal clears it so a reopened connection looks it
      // up again.
      if (this.scriptCatalog == null) {
         String providerName = this.getSchemaName();
         this.scriptCatalog = SharePointScriptRegistry.forProvider(providerName);
      }

      return this.scriptCatalog;
   }

   public int getVerbosity() {
      int result = 1;

      try {
         String vLevel = this.getProperty("verbosity");
         if (vLevel != null && !vLevel.equals("")) {
            // A present but unparsable verbosity falls back to 1.
            result = BooleanParser.parseInt(this.getProperty("verbosity"), 1);
         }
      } catch (QueryException e) {
         result = 1;
      }

      return result;
   }

   public String getMaxLogFileSize() {
      return this.getProperty("maxlogfilesize");
   }

   public SharePointConnection() {
      // Seeds the per-connection log tag with the hash code. Its underscore prefix keeps it out of
      // the cache key.
      this.setProperty("_userconnection", "" + this.hashCode());
   }

   private Object getLockObject(String tableName) {
      // Creates one lock object per upper-cased table name on first use. Nothing here removes
      // entries, so each table keeps the same monitor.
      synchronized(LOCK) {
         Object obj = null;
         tableName = tableName.toUpperCase();
         if (tableLocks.containsKey(tableName)) {
            obj = tableLocks.get(tableName);
         } else {
            obj = new Object();
            tableLocks.put(tableName, obj);
         }

         return obj;
      }
   }

   public List<ColumnInfo> getColumnsForTable(String tableName) throws Exception {
      String pseudoColumns = this.getPseudoColumns();
      return this.getColumnsWithPattern(tableName, pseudoColumns);
   }

   public List<ColumnInfo> getColumnsWithPattern(String tableName, String pseudoCols) throws Exception {
      // Reads the script's info rows and filters them against the pseudo-column filter string.
      return this.filterColumns(tableName, this.getProcedureInfo(tableName, true), pseudoCols);
   }

   public List<ColumnInfo> filterColumns(String tableName, List<ColumnInfo> columns, String pseudoCols) throws QueryException {
      // Kept rows are OUTPUT and DATA entries, plus INPUT entries that match the pseudo-column
      // filters. The && binds tighter than ||, so the filter applies only to INPUT rows.
      List filterColumns = SharePointMetaData.matchingFilters(pseudoCols, tableName);
      List<ColumnInfo> result = new ArrayList();
      List<ColumnInfo> keys = new ArrayList();
      int ordinal = 0;

      for(int i = 0; i < columns.size(); ++i) {
         String isListName = "false";
         ColumnInfo column = columns.get(i);
         String type = column.getValue("info:type").toUpperCase();
         if (type.equals("OUTPUT") || type.equals("DATA") || type.equals("INPUT") && SharePointMetaData.matchesFilters(filterColumns, column)) {
            String columnName = column.getValue("info:name");
            // Wildcard names such as "rows@*" are dropped unless the filter is exactly "*=*",
            // which getPseudoColumnList uses to get everything.
            if (!columnName.contains("*") || "*=*".equals(pseudoCols)) {
               // a trailing '#' marks a list-valued column
               if (columnName.endsWith("#")) {
                  columnName = columnName.substring(0, columnName.length() - 1);
                  isListName = "true";
               }

               String fixedType = column.getValue("info:datatype");
               // A missing data type is treated as string before ignored-type mapping and size
               // adjustment.
               if (fixedType == null || fixedType.equals("")) {
                  fixedType = "string";
               }

               fixedType = this.mapIgnoredType(fixedType);
               boolean isKey = BooleanParser.parseBoolean(column.getValue("info:iskey"), false);
               boolean isReadOnly = BooleanParser.parseBoolean(column.getValue("info:isreadonly"), false);
               String nullable = column.getValue("info:isnullable");
               String description = column.getValue("info:description");
               if (description == null || description.length() <= 0) {
                  description = columnName;
               }

               String properties = column.getValue("info:properties");
               String length = column.getValue("info:columnsize");
               // The size is adjusted before the scale is checked, because validateScale compares
               // the scale against this adjusted precision.
               length = this.adjustColumnSize(length, fixedType);
               String scale = column.getValue("info:scale");
               scale = this.validateScale(length, scale, fixedType);
               String ownedByDb = column.getValue("IsOwnedByDB");
               boolean isHidden = BooleanParser.parseBoolean(column.getValue("IsHidden"), false);
               // The ordinal counts only kept columns, so ordinals stay contiguous from 0 whatever
               // rows were filtered out.
               ColumnInfo newCol = SharePointMetaData.buildColumnRow(tableName, columnName, length, ordinal++, fixedType, isKey, isReadOnly, nullable, description, properties, scale, false, ownedByDb, isHidden);
               newCol.setValue("islist", isListName);
               newCol.setValue("info:type", type);
               if (isKey) {
                  keys.add(newCol);
               }

               String other = column.getValue("info:other");
               if (other != null) {
                  newCol.setValue("other", other);
               }

               String alias = column.getValue("info:alias");
               if (alias != null) {
                  newCol.setValue("alias", alias);
               }

               String required = column.getValue("info:required");
               if (required != null) {
                  newCol.setValue("required", required);
               }

               String references = column.getValue("info:references");
               if (references != null) {
                  newCol.setValue("references", references);
               }

               // Copies every other:* attribute onto the result row under its original name.
               String[] names = column.getMatchingNames("other:*");

               for(int j = 0; j < names.length; ++j) {
                  newCol.setValue(names[j], column.getValue(names[j]));
               }

               result.add(newCol);
            }
         }
      }

      return result;
   }

   public List<ColumnInfo> getStoredProcedures() throws Exception {
      return this.getSchemaOfType(TableType.ST_STORED_PROCEDURE);
   }

   public List<String> getStoredProcedureNames() throws Exception {
      List<String> names = new ArrayList();
      List<ColumnInfo> procedures = this.getStoredProcedures();
      Iterator it = procedures.iterator();

      while(it.hasNext()) {
         ColumnInfo procedure = (ColumnInfo)it.next();
         // Procedure names come from the TableName value that getSchemaOfTypeNamed sets.
         names.add(procedure.getValue("TableName"));
      }

      return names;
   }

   public List<ColumnInfo> getProcedureInfo(String tableName, boolean isRsd) throws Exception {
      Hashtable props = new Hashtable();
      // The @info flag makes executeCall treat the call as an info request, and context 1 sends it
      // as POST.
      props.put("@info", "1");
      Vector resultCursor = this.callProcedure(this.getFilePath(tableName, isRsd), props, 1, CallType.CALL_INFO);
      return RowFactory.toList(resultCursor);
   }

   public List<ColumnInfo> getProcedureInfoByName(String fullName) throws Exception {
      Hashtable props = new Hashtable();
      props.put("@info", "1");
      Vector resultCursor = this.callProcedure(fullName, props, 1, CallType.CALL_INFO);
      return RowFactory.toList(resultCursor);
   }

   public String resolveSchemaFile(String tableName, boolean onlyData, Boolean[] isData) throws Exception {
      // Looks for tableName.rsd both on disk and in the script registry.
      String path = BooleanParser.combinePath(this.getDirectory(), tableName + "." + "rsd");
      File file = new File(path);
      boolean result;
      if (!file.exists() && !this.getSchemaLoader().hasScript(tableName + "." + "rsd")) {
         result = false;
      } else {
         result = true;
      }

      // When no table script exists but a data schema does, the generic sys_data.rsd is used.
      // isData[0] tells the caller which one was chosen.
      if (!result && onlyData && SharePointMetaData.hasDataSchema(this.getDirectory(), this.getSchemaLoader())) {
         isData[0] = true;
         path = BooleanParser.combinePath(this.getDirectory(), "sys_data.rsd");
      } else {
         isData[0] = false;
         path = this.getFilePath(tableName, onlyData);
      }

      return path;
   }

   public void loadQueryMetadata(SqlQuery mmQuery) throws Exception {
      // Cleared first so that definitions from an earlier query cannot leak into this one.
      this.columnDefinitions.clear();
      this.constantValues.clear();
      ArrayList<SelectColumn> selectOutputColumns = null;
      String parentSchemaName = "";
      // Columns come from the SELECT, or from the SELECT that feeds a write statement, with that
      // statement's schema name.
      if (mmQuery.getSelect() != null) {
         selectOutputColumns = mmQuery.getSelect().columns;
         parentSchemaName = mmQuery.getSelect().schemaName;
      } else if (mmQuery.getWriteStatement() != null && mmQuery.getWriteStatement().selectSource != null) {
         selectOutputColumns = mmQuery.getWriteStatement().selectSource.columns;
         parentSchemaName = mmQuery.getWriteStatement().selectSource.schemaName;
      }

      if (selectOutputColumns != null) {
         Iterator it = selectOutputColumns.iterator();

         while(it.hasNext()) {
            SelectColumn column = (SelectColumn)it.next();
            // Computed columns become definitions built with the function registry, and constant
            // columns store their literal value. Plain columns are not recorded.
            if (column instanceof ComputedColumn) {
               this.columnDefinitions.put(column.name.toUpperCase(), ColumnDefinition.create((ComputedColumn)column, this.functionRegistry, parentSchemaName));
            } else if (column.kind == ColumnKind.Constant) {
               this.constantValues.put(column.name.toUpperCase(), column.value);
            }
         }
      }

   }

   public ColumnDefinition getColumnDefinition(String verifiedName) {
      String key = verifiedName.toUpperCase();
      return this.columnDefinitions.containsKey(key) ? (ColumnDefinition)this.columnDefinitions.get(key) : null;
   }

   public ConstantValue getConstantValue(String verifiedName) {
      String key = verifiedName.toUpperCase();
      return this.constantValues.containsKey(key) ? (ConstantValue)this.constantValues.get(key) : null;
   }

   public String getFilePath(String tableName, boolean isRsd) {
      // A name that already has a dot, such as "Lists.rsd", is used as given. Otherwise the
      // extension is added, so "Lists" becomes the directory path plus "/Lists.rsd".
      if (tableName.indexOf('.') >= 0) {
         return joinPath(this.getDirectory(), tableName);
      } else {
         String extension = isRsd ? ".rsd" : ".rsb";
         String path = joinPath(this.getDirectory(), tableName);
         path = path + extension;
         return path;
      }
   }

   public String resolveFolder(String exeFolder) {
      String rsbPath = BooleanParser.getFolder(this.getLocation());
      return !BooleanParser.isEmpty(rsbPath) ? rsbPath : exeFolder;
   }

   public static String buildQueryString(Hashtable props) throws QueryException {
      // Builds name=value pairs, both URL-encoded and joined with '&'. Their order follows the
      // Hashtable enumeration, not insertion order.
      String query = "";
      Enumeration names = props.keys();

      while(names.hasMoreElements()) {
         String name = (String)names.nextElement();
         if (query != "") {
            query = query + "&";
         }

         query = query + BooleanParser.urlEncode(name);
         query = query + "=";
         String data = (String)props.get(name);
         query = query + BooleanParser.urlEncode(data);
      }

      return query;
   }

   public static String joinPath(String first, String second) {
      // A trailing '/' and a trailing "db.rsc" are removed from the first part. A second part that
      // starts with '/' is appended as is, and an empty first part yields the second unchanged.
      // For example, "/a/" with "T.rsd" gives "/a/T.rsd".
      String path = first;
      if (path.endsWith("/")) {
         path = path.substring(0, path.length() - 1);
      }

      String archiveName = "db.rsc";
      if (path.endsWith(archiveName)) {
         path = path.substring(0, path.length() - archiveName.length());
      }

      if (second.startsWith("/")) {
         path = path + second;
      } else if (!BooleanParser.isEmpty(path)) {
         path = path + "/" + second;
      } else {
         path = second;
      }

      return path;
   }

   void createDriver() throws QueryException {
      String rsbFolder = null;

      try {
         // Uses the location's folder when it holds .dll files, otherwise its bin subfolder when
         // that does. Errors leave the folder null, and the session is then created without one.
         String tempFolder = BooleanParser.getFolder(this.getLocation());
         if (!BooleanParser.isEmpty(tempFolder)) {
            String binPath = BooleanParser.combinePath(tempFolder, "bin");
            if (BooleanParser.listFiles(tempFolder, "*.dll").length != 0) {
               rsbFolder = tempFolder;
            } else if (BooleanParser.directoryExists(binPath) && BooleanParser.listFiles(binPath, "*.dll").length != 0) {
               rsbFolder = binPath;
            }
         }
      } catch (Exception e) {
      }

      // The session gets the static function-class map, built on the first call.
      this.session = new ScriptSession(null, rsbFolder, buildFunctionClasses());
   }

   public ColumnInfo getLastRecord() {
      return this.lastRecord;
   }

   String handleSpecialProperty(PropertyRequest property) {
      // For a get, returns the current value as text. For a set, stores the value and returns the
      // empty string.
      if (property.is("Timeout")) {
         if (property.isGet()) {
            return BooleanParser.intToString(this.getTimeout());
         }

         this.setTimeout(property.getInt());
      } else if (property.is("FlatProcedureResults")) {
         if (property.isGet()) {
            return this.getFlatProcedureResults() ? "True" : "False";
         }

         this.setFlatProcedureResults(property.getBoolean());
      }

      return "";
   }

   public void beginChangeSet(String rowId, ChangeSetInfo columns, boolean scnAvailable) throws QueryException {
      // Change logging is on only when replicationlogfolder is non-empty.
      if (!this.isReplicationEnabled()) {
         return;
      }

      // The millisecond timestamp names the file, and the ".tmp" suffix marks it unfinished until
      // endChangeSet renames it.
      this.changeSetStamp = (new DateTimeValue()).format("yyyy_MM_dd_HH_mm_ss_SSS");
      String baseFolder = this.getStringProperty("replicationlogfolder", "");
      (new File(baseFolder)).mkdirs();
      String filename = this.changeSetStamp + ".log" + ".tmp";
      String replLog = BooleanParser.combinePath(baseFolder, filename);

      try {
         // Opened in append mode, so reusing the same stamp adds to the existing file.
         this.changeLogWriter = new BufferedWriter(new FileWriter(replLog, true));
      } catch (Exception e) {
         throw new QueryException("fireBeginChangeSet", BooleanParser.errorMessage(e));
      }
   }

   public void endChangeSet(String message, boolean commit) {
      if (!this.isReplicationEnabled()) {
         return;
      }

      if (this.changeLogWriter != null) {
         try {
            this.changeLogWriter.close();
            String tempFile = this.changeSetStamp + ".log" + ".tmp";
            String tempPath = BooleanParser.combinePath(this.getStringProperty("replicationlogfolder", ""), tempFile);
            tempFile = this.changeSetStamp + ".log";
            String logFile = BooleanParser.combinePath(this.getStringProperty("replicationlogfolder", ""), tempFile);
            // On commit the temporary file is renamed to its final .log name. Otherwise it is
            // deleted, so readers of the folder never see a rolled-back change set.
            if (commit) {
               File file = new File(tempPath);
               file.renameTo(new File(logFile));
            } else {
               BooleanParser.deleteFile(tempPath);
            }
         } catch (Exception e) {
            this.logMessage("FireEndChangeSet: " + BooleanParser.errorMessage(e), 1);
         } finally {
            // Cleared whatever the outcome, so later writes stop until the next beginChangeSet.
            this.changeLogWriter = null;
         }
      }

   }

   public void logInsertOrUpdate(String source, ResultSet batch) throws Exception {
      this.writeInsertOrReplace(source, batch);
   }

   public void logUpdate(String source, ResultSet batch) throws Exception {
      this.writeInsertOrReplace(source, batch);
   }

   private void writeInsertOrReplace(String source, ResultSet batch) throws Exception {
      if (!this.isReplicationEnabled()) {
         return;
      }

      if (this.changeLogWriter != null) {
         StringBuilder cols = new StringBuilder();
         StringBuilder vals = new StringBuilder();

         // JDBC column indexes start at 1, and each column contributes its name and its normalized
         // value at the same position.
         for(int i = 1; i <= batch.getMetaData().getColumnCount(); ++i) {
            if (i > 1) {
               vals.append(",");
               cols.append(",");
            }

            cols.append(batch.getMetaData().getColumnName(i));
            vals.append(this.normalizeValue(batch.getObject(i), batch.getMetaData().getColumnTypeName(i)));
         }

         try {
            // One INSERT OR REPLACE statement per row, with the source table name in brackets.
            this.changeLogWriter.write("INSERT OR REPLACE INTO [" + source + "] (" + cols.toString() + ") VALUES (" + vals.toString() + ");" + BooleanParser.LINE_SEPARATOR);
         } catch (Exception e) {
            throw new QueryException("fireInsertOrUpdate", BooleanParser.errorMessage(e));
         }
      }

   }

   public void writeDelete(String source, ResultSet batch) throws Exception {
      if (!this.isReplicationEnabled()) {
         return;
      }

      if (this.changeLogWriter != null) {
         // Only the first column is used, as the key in the WHERE clause.
         String col = batch.getMetaData().getColumnName(1);
         String val = this.normalizeValue(batch.getObject(1), batch.getMetaData().getColumnTypeName(1));

         try {
            this.changeLogWriter.write("DELETE FROM [" + source + "] WHERE " + col + "=" + val + ";" + BooleanParser.LINE_SEPARATOR);
         } catch (Exception e) {
            throw new QueryException("fireDelete", BooleanParser.errorMessage(e));
         }
      }

   }

   public void logInfo(int type, String info) throws QueryException {
      // Only type 3 info messages are written to the change log.
      if (type == 3 && this.changeLogWriter != null && this.isReplicationEnabled()) {
         try {
            this.changeLogWriter.write(info + ";" + BooleanParser.LINE_SEPARATOR);
         } catch (Exception e) {
            throw new QueryException("fireInfo", BooleanParser.errorMessage(e));
         }
      }

   }

   private String normalizeValue(Object o, String type) throws QueryException {
      // Null becomes the bare word NULL. Booleans become 1 or 0, datetimes become quoted
      // "yyyy-MM-dd HH:mm:ss" text, strings are quoted, and other types pass through as text. For
      // example, true of type boolean gives "1".
      String result = "";
      String val;
      if (o == null) {
         val = "NULL";
      } else {
         val = o.toString();
      }

      // An empty value or a literal "NULL" is written unquoted as it stands.
      if (!BooleanParser.isEmpty(val) && !val.equalsIgnoreCase("NULL")) {
         String varType;
         if (BooleanParser.isEmpty(type)) {
            varType = "string";
         } else {
            varType = type.toLowerCase();
         }

         if (varType.equals("boolean")) {
            if (val.toLowerCase().equals("true")) {
               val = "1";
            } else if (val.toLowerCase().equals("false")) {
               val = "0";
            }

            result = val;
         } else if (varType.equals("datetime")) {
            try {
               boolean utc = false;
               // A trailing Z marks the value as UTC before it is reformatted.
               if (val.endsWith("Z")) {
                  utc = true;
               }

               val = this.toSqlString(DateTimeUtil.parse(val, utc, true).format("yyyy-MM-dd HH:mm:ss"));
               result = val;
            } catch (Exception e) {
               throw new QueryException("normalizeValue", BooleanParser.errorMessage(e));
            }
         } else if (varType.equals("string")) {
            val = this.toSqlString(val);
            result = val;
         } else {
            result = val;
         }
      } else {
         result = val;
      }

      return result;
   }

   // Quotes a value as a SQL string literal; control characters, quotes and ';' are written as hex literals joined with ||.
   private String toSqlString(String value) {
      // For "it's", the output is 'it' || x'27' || 's': the quote ends the open literal, is
      // written as a hex literal, and a new literal starts for the rest.
      String concat = "||";
      String result = "";
      boolean inString = false;
      int i = 0;

      while(i < value.length()) {
         char c = value.charAt(i);
         switch(c) {
         case '\t':
         case '\n':
         case '\r':
         case '\'':
         case ';':
            // An open literal is closed before the hex literal, and || joins it to anything
            // already written.
            if (inString) {
               result = result + "' ";
               inString = false;
            }

            if (result.length() > 0) {
               result = result + concat + " ";
            }

            result = result + this.hexEncode(c) + " ";
            break;
         default:
            // A new literal opens after a hex literal or at the start, joined with || when text
            // precedes it.
            if (!inString) {
               if (result.length() > 0) {
                  result = result + concat + " ";
               }

               result = result + "'";
               inString = true;
            }

            result = result + c;
         }

         ++i;
      }

      // A value that ends inside a literal gets its closing quote here.
      if (inString) {
         result = result + "'";
      }

      return result;
   }

   private String hexEncode(char c) {
      // Only the low 8 bits of the character are kept. The high and low nibbles select hex digits,
      // so '\n' (10) gives x'0A'.
      byte b = (byte)c;
      return "x'" + HEX_DIGITS[b >> 4 & 15] + HEX_DIGITS[b & 15] + "'";
   }

   protected Boolean isRsdFile(String fileName) {
      // getExtension includes the dot and lower-cases it, so "Lists.RSD" counts as .rsd.
      return this.getExtension(fileName).equals(".rsd");
   }

   public List<ColumnInfo> getViews(String tableNameFilter) throws Exception {
      return this.getTableSchema(TableType.ST_VIEW, tableNameFilter, false, false);
   }

   public List<ColumnInfo> getTables(String tableNameFilter) throws Exception {
      return this.getTableSchema(TableType.ST_TABLE, tableNameFilter, false, false);
   }

   public void testConnection() throws Exception {
      // Skipped when a query processor is attached. Otherwise sys_connect must exist, or the test
      // fails with an unsupported-feature error.
      if (this.queryProcessor == null) {
         String rsdName = "sys_connect.rsd";
         if (!BooleanParser.fileExists(BooleanParser.combinePath(this.getDirectory(), rsdName)) && !this.getSchemaLoader().hasScript(rsdName)) {
            throw ErrorFactory.create("ConnectionException", "This provider does not support testing connections.", new Object[0]);
         }

         String path = BooleanParser.combinePath(this.getDirectory(), rsdName);
         CompiledScript scriptObject = null;
         // A precompiled script for the same path is used as a copy through ScriptCache.copy.
         // Otherwise the file is run by path.
         if (AppConfig.compiledScripts != null && AppConfig.compiledScripts.containsKey(path)) {
            scriptObject = (CompiledScript)ScriptCache.copy(AppConfig.compiledScripts.get(path));
         }

         if (scriptObject == null) {
            this.callProcedure(path, null, 0, CallType.CALL_CONNECT);
         } else {
            this.callProcedureObject(scriptObject, null, 0, CallType.CALL_CONNECT);
         }
      }

   }

   private String getExtension(String path) {
      String result = this.getExtensionRaw(path);
      if (result != null) {
         result = result.toLowerCase();
      }

      return result;
   }

   private String getExtensionRaw(String path) {
      // Returns the text from the last dot on, the dot included, or "" when there is no dot. For
      // example, "a.b.RSD" gives ".RSD".
      if (path == null) {
         return null;
      } else {
         int index = path.lastIndexOf(".");
         if (index == -1) {
            return "";
         } else {
            return index != -1 ? path.substring(index, path.length()) : path;
         }
      }
   }

   private boolean isReplicationEnabled() {
      boolean enabled = false;

      try {
         // Any failure reading the property reads as disabled.
         enabled = !BooleanParser.isEmpty(this.getStringProperty("replicationlogfolder", ""));
      } catch (Exception e) {
      }

      return enabled;
   }

   public boolean getBooleanProperty(String name, boolean defaultValue) {
      try {
         // Empty values fall back to the default, as do values the parser rejects.
         String value = this.properties.get(name.toLowerCase());
         if (value != null && value.length() > 0) {
            return BooleanUtil.parseBoolean(value);
         } else {
            return defaultValue;
         }
      } catch (Exception e) {
         return defaultValue;
      }
   }

   public String getStringProperty(String name, String defaultValue) {
      String value = this.properties.get(name.toLowerCase());
      return value == null ? defaultValue : value;
   }

   public void setAutoCache(boolean value) {
      this.putProperty("autoCache", "" + value);
   }

   public List<String> getPropertyNames() {
      List<String> names = new ArrayList();

      String name;
      // The name is added in the loop's update clause, after each element is read in the body.
      for(Enumeration e = this.properties.keys(); e.hasMoreElements(); names.add(name)) {
         name = (String)e.nextElement();
      }

      return names;
   }

   public Vector callProcedure(String rsbFile, Hashtable procedureProperties, int callContext, CallType callType) throws Exception {
      // Authentication runs before pageState applies its parameters, and both happen before the
      // script runs.
      this.prepareCall(callType);
      if (this.pageState != null) {
         this.pageState.applyParameters(procedureProperties);
      }

      return this.executeCall(rsbFile, procedureProperties, callContext, callType);
   }

   public Vector callProcedureObject(CompiledScript scriptObject, Hashtable procedureProperties, int callContext, CallType callType) throws Exception {
      this.prepareCall(callType);
      if (this.pageState != null) {
         this.pageState.applyParameters(procedureProperties);
      }

      return this.executeCall(scriptObject, procedureProperties, callContext, callType);
   }

   // Info calls, and schema calls unless OAuth is required for them, skip authentication.
   private void prepareCall(CallType callType) throws Exception {
      // Only table-metadata calls can be made to authenticate, through UseOAuthForSchemaQuery.
      boolean connectOauthQuery = AppConfig.settings.getBoolean("UseOAuthForSchemaQuery");
      boolean isTableMetaQuery = callType == CallType.CALL_TABLE_META;
      boolean isInfoQuery = callType == CallType.CALL_INFO;
      boolean skipAuthentication = isInfoQuery || isTableMetaQuery && !connectOauthQuery;
      if (this.oauthHelper != null && this.oauthHelper.isEnabled() && !skipAuthentication) {
         this.oauthHelper.authenticate();
      }

   }

   Vector executeCall(Object rsbFileOrscriptObject, Hashtable procedureProperties, int callContext, CallType callType) throws Exception {
      if (procedureProperties == null) {
         // A null parameter table is replaced with an empty one, because parameters are added to
         // it below.
         procedureProperties = new Hashtable();
      }

      if (this.session == null) {
         // A session that was never created triggers a full init, so calls made before open()
         // still work.
         this.init();
      }

      this.session.reset();
      ((ProcedureCaller)this.session.getEngine()).getContext().callOptions.reuseConnection = true;
      ((ProcedureCaller)this.session.getEngine()).getContext().callOptions.reuseSession = true;
      boolean logInfo = false;
      // Info calls are flagged so the listener handles their result rows as info rows.
      if (procedureProperties.containsKey("@info")) {
         logInfo = true;
      }

      ResultListener listener = new ResultListener(this.session.getEngine(), logInfo);
      this.session.setListener(listener);
      if (this.properties != null) {
         // Connect calls receive every connection property as a script parameter and bind the
         // connect context to the input row.
         if (callType == CallType.CALL_CONNECT) {
            this.session.getConnectContext().bind(this.session.getInputRow());
            Enumeration names = this.properties.keys();

            while(names.hasMoreElements()) {
               String name = (String)names.nextElement();
               procedureProperties.put(name, this.properties.get(name));
            }
         }

         // The handler array is sized for ConnectionHandler plus each optional handler that is
         // present. The fill order below is ConnectionHandler, page state, authentication, then
         // call interceptor.
         int extra = 1;
         if (this.pageState != null) {
            this.pageState.getQuery();
            ++extra;
         }

         if (this.authHandler != null) {
            ++extra;
         }

         if (this.callHandler != null) {
            ++extra;
         }

         ScriptHandler[] handlers = new ScriptHandler[extra];
         int index = 0;
         handlers[index++] = new ConnectionHandler(this);
         if (this.pageState != null) {
            handlers[index++] = this.pageState;
         }

         if (this.authHandler != null) {
            handlers[index++] = this.authHandler;
         }

         if (this.callHandler != null) {
            handlers[index++] = this.callHandler;
         }

         this.session.setHandlers(handlers);
      }

      // The call context picks the HTTP method the script sees: 0 GET, 1 POST, 2 MERGE, 3 DELETE,
      // 4 GETDELETED. Any other value sets none.
      switch(callContext) {
      case 0:
         procedureProperties.put("@x-http-method", "GET");
         break;
      case 1:
         procedureProperties.put("@x-http-method", "POST");
         break;
      case 2:
         procedureProperties.put("@x-http-method", "MERGE");
         break;
      case 3:
         procedureProperties.put("@x-http-method", "DELETE");
         break;
      case 4:
         procedureProperties.put("@x-http-method", "GETDELETED");
      }

      this.session.setParameters(procedureProperties);
      Enumeration names = this.properties.keys();
      RowImpl info = (RowImpl)this.session.getInputRow();
      info.setIgnoreCase(true);

      while(names.hasMoreElements()) {
         String name = (String)names.nextElement();
         // A property named "pseudo:Foo" is bound as input value "Foo", so connection settings can
         // feed pseudo-columns.
         if (name.toLowerCase().startsWith("pseudo:")) {
            String realName = name.substring("pseudo:".length());
            this.session.getInputRow().setValue(realName, this.properties.get(name));
         }
      }

      // For data calls, the WHERE criteria are evaluated first. If they evaluate to false, an
      // empty result is returned without running the script. If they evaluate to true, they are
      // removed, and otherwise they are replaced by the reduced form.
      if (callType == CallType.CALL_TABLE_DATA && this.pageState != null) {
         SqlQuery mmQuery = this.pageState.getQuery();
         if (mmQuery.getSelect() != null && mmQuery.getSelect().criteria != null) {
            Object criteriaResult = mmQuery.getSelect().criteria.evaluate(this.functionRegistry);
            if (criteriaResult.equals(false)) {
               return new Vector();
            }

            if (criteriaResult.equals(true)) {
               mmQuery.getSelect().criteria = null;
            } else {
               mmQuery.getSelect().criteria = (Criteria)criteriaResult;
            }
         }

         // Column definitions from a table definition are bound under '#'-suffixed names for the
         // script, one set of values per column.
         if (mmQuery.getTableDefinition() != null) {
            ColumnInfo bindings = this.session.getInputRow();
            ((RowImpl)bindings).setIgnoreCase(true);

            for(ColumnSpec column : mmQuery.getTableDefinition().columns) {
               bindings.setValue("columnname#", column.name);
               bindings.setValue("datatype#", column.dataType);
               bindings.setValue("rsbdatatype#", column.getRsbDataType());
               bindings.setValue("iskey#", "" + column.isKey);
               bindings.setValue("columnsize#", "" + column.columnSize);
               bindings.setValue("isnullable#", "" + column.isNullable);
               bindings.setValue("columndefault#", "" + column.defaultValue);
               bindings.setValue("autoincrement#", "" + column.autoIncrement);
            }
         }
      }

      // A precompiled script object runs directly. A path that is missing on disk, for any call
      // but an operation, is looked up first under the schema directory and then in the script
      // registry.
      if (rsbFileOrscriptObject instanceof CompiledScript) {
         this.session.run((CompiledScript)rsbFileOrscriptObject);
      } else {
         String path = (String)rsbFileOrscriptObject;
         if (callType != CallType.CALL_OPERATION && !(new File(path)).exists()) {
            String folder = this.resolveFilePath(this.getDirectory(), false);
            String scriptName = BooleanParser.resolveScriptPath(this.session.getEngine(), path);
            String objectName = BooleanParser.resolveObjectName(this.session.getEngine(), path);
            String fullPath = BooleanParser.combinePath(folder, scriptName);
            if (BooleanParser.fileExists(fullPath)) {
               this.executeScript(fullPath);
            } else {
               String embeddedScript = this.getSchemaLoader().getScript(scriptName);
               // When neither source has the script, the error names the object with the schema or
               // profile prefix, such as "Lists.Items".
               if (BooleanParser.isEmpty(embeddedScript)) {
                  String displayName = objectName;
                  String profileOrSchemaName = this.resolveSchemaOrProfile();
                  if (profileOrSchemaName != null && profileOrSchemaName.length() > 0) {
                     displayName = profileOrSchemaName + "." + displayName;
                  }

                  throw ErrorFactory.create("ConnectionException", "Invalid object name '{0}'.", new String[]{displayName});
               }

               this.executeOnTarget(embeddedScript, scriptName, folder);
            }
         } else {
            this.executeScript(path);
         }
      }

      // The last record and the results are taken before the listener and session are reset for
      // the next call.
      this.lastRecord = listener.getLastRecord();
      Vector result = listener.getResults();
      listener.clear();
      this.session.reset();
      // hasMoreResults is cleared on every call, and set only for data calls whose row count
      // exceeds a threshold that has been set.
      this.hasMoreResults = false;
      if (this.largeResultThreshold != -1 && result.size() > this.largeResultThreshold) {
         if (callType == CallType.CALL_TABLE_DATA) {
            this.hasMoreResults = true;
         } else {
            this.hasMoreResults = false;
         }
      }

      return result;
   }

   private void executeOnTarget(String rsbScript, String rsbObjectName, String scriptFolder) throws QueryException {
      // Registry scripts run as embedded scripts with the connection's location and the resolved
      // folder, since they have no file of their own.
      Context context = ((ProcedureCaller)this.session.getEngine()).getContext();
      ScriptLoader loader = new ScriptLoader(null);
      context.getScriptSettings().embedded = true;
      context.getScriptSettings().location = this.getLocation();
      loader.prepare(scriptFolder, rsbObjectName, rsbScript, null, null);
      loader.run(context);
   }

   private void executeScript(String realName) throws QueryException {
      ((ProcedureCaller)this.session.getEngine()).call(realName);
   }

   public void clearPendingPage() {
      this.pendingPage = null;
   }

   String buildConnectionString(boolean cacheKey) {
      // Keys are sorted so that equal settings always give the same string, which is what lets it
      // serve as a cache key.
      StringBuilder connectionString = new StringBuilder();
      Vector names = new Vector();
      String val = "";

      for(Enumeration en = this.properties.keys(); en.hasMoreElements(); names.add((String)en.nextElement())) {
      }

      Collections.sort(names);

      for(int i = 0; i < names.size(); ++i) {
         String key = (String)names.elementAt(i);
         val = this.properties.get(key);
         // Skips empty values and the connection object entry. For a cache key, it also skips
         // underscore-prefixed names and names that isCacheKeyProperty rejects.
         if (!val.equals("") && !key.equals(CONNECTION_OBJECT_PROPERTY) && (!cacheKey || !key.startsWith("_")) && (!cacheKey || this.isCacheKeyProperty(key))) {
            // Embedded quotes are doubled and the value is wrapped in quotes. For example,
            // location=/a and user=b"c give location="/a";user="b""c".
            val = val.replaceAll("\"", "\"\"");
            val = "\"" + val + "\"";
            if (connectionString.length() > 0) {
               connectionString.append(";");
            }

            connectionString.append(BooleanParser.format("{0}={1}", new String[]{key, val}));
         }
      }

      return connectionString.toString();
   }

   public void setNextPage(ColumnInfo lastRecord, Hashtable props, String rsbFile, QueryState pageData) throws QueryException {
      String token = lastRecord.getValue("rows@next");
      // A new page is recorded only when the token is non-empty and differs from the pending one.
      // A repeated token clears paging, so a source that returns the same token cannot loop
      // forever.
      if (token != null && !token.equals("") && (this.pendingPage == null || !token.equals(this.pendingPage.nextToken))) {
         props.put("rows@next", token);
         PageRequest page = new PageRequest();
         page.nextToken = token;
         page.parameters = props;
         page.queryState = pageData;
         page.scriptPath = rsbFile;
         this.pendingPage = page;
      } else {
         this.pendingPage = null;
      }

   }

   public List<ColumnInfo> getSchemaByType(TableType type, String tableNameFilter) throws Exception {
      return this.getTableSchema(type, tableNameFilter, false, false);
   }

   public List<ColumnInfo> getTableSchema(TableType type, String tableNameFilter, boolean getAllFields, boolean returnHiddenTables) throws Exception {
      return this.getTableSchemaFull(type, tableNameFilter, getAllFields, true, returnHiddenTables);
   }

   public List<ColumnInfo> getTableSchemaFull(TableType type, String tableNameFilter, boolean getAllFields, boolean logResult, boolean returnHiddenTables) throws Exception {
      synchronized(LOCK) {
         StringBuffer message = new StringBuffer();
         message.append("Executed table schema query: Table Pattern: [" + tableNameFilter + "], ");
         long startTime = System.currentTimeMillis();
         // hasFilter is 1 when a table name pattern was passed. It limits the search to that name
         // and stops after the first match.
         int hasFilter = !BooleanParser.isEmpty(tableNameFilter) ? 1 : 0;
         List<ColumnInfo> tablesList = new ArrayList();

         try {
            Hashtable props = new Hashtable();
            List<ColumnInfo> rawList = new ArrayList();
            List<String> rawNames = new ArrayList();
            // A cache hit is possible only when the filter is a single table name. Hidden tables
            // are returned only when requested.
            ColumnInfo cached = this.getCachedTable(this.cacheKey, tableNameFilter, type, this.schemaCacheSeconds);
            if (cached != null && (!BooleanUtil.parseBoolean(cached.getValue("IsHidden")) || returnHiddenTables)) {
               rawList.add(cached);
               rawNames.add(tableNameFilter.toUpperCase());
            }

            // On a miss, tables come from script files and registry scripts first. The sys_tables
            // or sys_views script is consulted only when no filter was given or the filter matched
            // nothing.
            if (rawList.size() <= 0) {
               String rsdFileName;
               String fromTable;
               switch(type) {
               case ST_VIEW:
                  rsdFileName = "sys_views.rsd";
                  fromTable = "sys_views";
                  break;
               default:
                  rsdFileName = "sys_tables.rsd";
                  fromTable = "sys_tables";
               }

               int found = 0;
               List<ColumnInfo> allTables = this.getSchemaOfTypeNamed(type, tableNameFilter);
               Iterator it = allTables.iterator();

               while(it.hasNext()) {
                  ColumnInfo table = (ColumnInfo)it.next();
                  String tableName = table.getValue("TableName");
                  boolean isHidden = BooleanUtil.parseBoolean(table.getValue("IsHidden"));
                  // Every listed table is cached, hidden or not, so later filtered lookups can
                  // hit.
                  this.cacheTable(this.cacheKey, tableName, table, type, this.schemaCacheSeconds);
                  if ((!isHidden || returnHiddenTables) && tableName != null && tableName.length() > 0) {
                     rawList.add(table);
                     rawNames.add(tableName.toUpperCase());
                  }
               }

               if (hasFilter != 0) {
                  found = rawNames.size() > 0 ? 1 : 0;
               }

               if (found == 0 && (BooleanParser.fileExists(BooleanParser.combinePath(this.getDirectory(), rsdFileName)) || this.getSchemaLoader().hasScript(rsdFileName))) {
                  String path = BooleanParser.combinePath(this.getDirectory(), rsdFileName);
                  if (hasFilter != 0) {
                     props.put("TableName", tableNameFilter);
                  }

                  List resultList = null;
                  CacheConnection metaCache = null;

                  try {
                     // With cachemetadata on, rows come from the disk cache first. A failed or
                     // empty read falls through to the script, whose rows are then written back to
                     // the cache.
                     if (this.isCacheMetadata()) {
                        metaCache = this.openCache(this.getCacheDriver(), this.getCacheConnection());

                        try {
                           resultList = this.queryTableRows(metaCache, fromTable, tableNameFilter);
                        } catch (Exception e) {
                           resultList = null;
                        }
                     }

                     if (resultList == null || resultList.size() < 1) {
                        CompiledScript scriptObject = null;
                        if (AppConfig.compiledScripts != null && AppConfig.compiledScripts.containsKey(path)) {
                           scriptObject = (CompiledScript)ScriptCache.copy(AppConfig.compiledScripts.get(path));
                        }

                        Vector resultCursor;
                        if (scriptObject == null) {
                           resultCursor = this.callProcedure(path, props, 0, CallType.CALL_TABLE_META);
                        } else {
                           resultCursor = this.callProcedureObject(scriptObject, props, 0, CallType.CALL_TABLE_META);
                        }

                        resultList = RowFactory.toList(resultCursor);
                        if (this.isCacheMetadata()) {
                           try {
                              this.createTable(metaCache, fromTable, resultList);
                           } catch (Exception e) {
                           }
                        }
                     }
                  } finally {
                     this.closeConnection(metaCache);
                  }

                  it = resultList.iterator();

                  while(it.hasNext()) {
                     ColumnInfo table = (ColumnInfo)it.next();
                     String tableName = table.getValue("TableName");
                     // Names already found among the script files are skipped, so a script file
                     // wins over a row with the same name from the system script.
                     if (tableName != null && tableName.length() > 0 && !rawNames.contains(tableName.toUpperCase())) {
                        String rawName = table.getValue("TableName");
                        boolean isHidden = BooleanUtil.parseBoolean(table.getValue("IsHidden"));
                        this.cacheTable(this.cacheKey, tableName, table, type, this.schemaCacheSeconds);
                        if (!isHidden || returnHiddenTables) {
                           rawNames.add(rawName);
                           rawList.add(table);
                        }
                     }
                  }
               }
            }

            // Results come out in sorted name order. For each name, the first matching row is
            // taken and the inner loop stops.
            if (rawNames.size() > 1) {
               Collections.sort(rawNames);
            }

            String nameColumn = "TableName";

            for(String sysObjectName : rawNames) {
               for(ColumnInfo table : rawList) {
                  String tableName = table.getValue(nameColumn);
                  // With a filter, a row must match both the sorted name and the filter pattern.
                  if (!NameMatcher.matches(tableName, sysObjectName) || hasFilter != 0 && !NameMatcher.matches(tableName, tableNameFilter)) {
                     continue;
                  }

                  if (getAllFields) {
                     tablesList.add(table);
                  } else {
                     String schemaName = null;
                     if (AppConfig.settings.getBooleanOrDefault("SupportSchemaName", false)) {
                        schemaName = table.getValue("SchemaName");
                     }

                     // Unless getAllFields is set, each hit is rebuilt as a standard table row.
                     // The schema name is included only when SupportSchemaName is on.
                     tablesList.add(SharePointMetaData.buildTableRow(schemaName, tableName, type, table.getValue("Properties")));
                  }
                  break;
               }

               // With a filter, the loop stops after the first name that produced a row.
               if (hasFilter != 0 && tablesList.size() > 0) {
                  break;
               }
            }
         } catch (Exception e) {
            // Failures are logged with the pattern and the error, then rethrown to the caller.
            message.append("Error: " + BooleanParser.errorMessage(e));
            if (logResult) {
               this.logMessage(message.toString(), 1);
            }

            throw e;
         }

         long endTime = System.currentTimeMillis();
         message.append("Success: " + tablesList.size() + " results (" + (endTime - startTime) + " ms)");
         if (logResult) {
            this.logMessage(message.toString(), 1);
         }

         return tablesList;
      }
   }

   public List<ColumnInfo> getSchemaOfType(TableType type) throws Exception {
      return this.getSchemaOfTypeNamed(type, null);
   }

   public List<ColumnInfo> getSchemaOfTypeNamed(TableType type, String tableNameFilter) throws Exception {
      // Tables and views come from .rsd scripts whose methods list gives the type. Procedures come
      // from non-.rsd scripts.
      boolean isTable = type != TableType.ST_STORED_PROCEDURE;
      List<String> tableNames = new ArrayList();
      List<ColumnInfo> tables = new ArrayList();
      List<ColumnInfo> files = new ArrayList();
      // Files are listed only when a location is set.
      if (this.getLocation() != null && this.getLocation() != "") {
         files = this.listRsbFiles();
      }

      boolean found = false;
      boolean hasFilter = !BooleanParser.isEmpty(tableNameFilter);

      for(int i = 0; i < files.size(); ++i) {
         ColumnInfo file = files.get(i);
         String fileName = file.getValue("rsb:filename");
         fileName = this.stripExtension(fileName);
         // Names are compared without extension and case-insensitively. With a filter, the first
         // file of that name ends the scan, whether or not its type matched.
         if (!hasFilter || fileName.toLowerCase().equals(tableNameFilter.toLowerCase())) {
            boolean isRsd = this.isRsdFile(file.getValue("rsb:filename"));
            if (isTable && isRsd) {
               TableType scriptType = this.parseMethods(file.getValue("rsb:methods"));
               ColumnInfo table = RowFactory.createRow();
               if (type == scriptType) {
                  tableNames.add(fileName.toUpperCase());
                  table.setValue("TableName", fileName);
                  table.setValue("Properties", file.getValue("rsb:properties"));
                  tables.add(table);
               }
            } else if (!isTable && !isRsd) {
               ColumnInfo table = RowFactory.createRow();
               tableNames.add(fileName.toUpperCase());
               table.setValue("TableName", fileName);
               table.setValue("Properties", file.getValue("rsb:properties"));
               tables.add(table);
            }

            if (hasFilter) {
               found = true;
               break;
            }
         }
      }

      // When no file matched, scripts in the registry are read. Names already found and names
      // starting with SYS_ are skipped.
      if (!found) {
         List<ColumnInfo> infos = this.getInfoItems(tableNameFilter);

         for(int i = 0; i < infos.size(); ++i) {
            String embeddedName = infos.get(i).getValue("embeddedname");
            if (!tableNames.contains(this.stripExtension(embeddedName.toUpperCase())) && !embeddedName.toUpperCase().startsWith("SYS_")) {
               // Embedded names end in upper-case ".RSD" or ".RSB", as getInfoItems builds them.
               if (isTable && embeddedName.endsWith(".RSD")) {
                  ColumnInfo table = RowFactory.createRow();
                  TableType scriptType = this.parseMethods(infos.get(i).getValue("info:methods"));
                  if (type == scriptType) {
                     tableNames.add(this.stripExtension(embeddedName).toUpperCase());
                     table.setValue("TableName", this.stripExtension(embeddedName));
                     table.setValue("Properties", infos.get(i).getValue("info:properties"));
                     tables.add(table);
                  }
               } else if (!isTable && !embeddedName.endsWith(".RSD")) {
                  ColumnInfo table = RowFactory.createRow();
                  tableNames.add(this.stripExtension(embeddedName).toUpperCase());
                  table.setValue("TableName", this.stripExtension(embeddedName));
                  table.setValue("Properties", infos.get(i).getValue("info:properties"));
                  tables.add(table);
               }
            }
         }
      }

      return tables;
   }

   private List<ColumnInfo> getAllInfoItems() throws Exception {
      return this.getInfoItems(null);
   }

   private List<ColumnInfo> getInfoItems(String tableNameFilter) throws Exception {
      Hashtable props = new Hashtable();
      SharePointScriptRegistry loader = this.getSchemaLoader();
      List<ColumnInfo> infos = new ArrayList();
      // Each registered script is called as an info request. With a filter, only the script of
      // that name is called, and the scan stops after it.
      String[] names = loader.getScriptNames();
      props.put("@info", "1");
      boolean hasFilter = !BooleanParser.isEmpty(tableNameFilter);

      for(int i = 0; i < names.length; ++i) {
         String name = names[i];
         name = this.stripExtension(name);
         if (!hasFilter || name.toLowerCase().equals(tableNameFilter.toLowerCase())) {
            Vector resultCursor = this.callProcedure(names[i], props, 1, CallType.CALL_INFO);
            // A script that returns no info row is an error, not a skip.
            if (resultCursor.size() <= 0) {
               throw ErrorFactory.create("ConnectionException", "Unable to get the info item.", new Object[0]);
            }

            ColumnInfo info = (ColumnInfo)resultCursor.get(0);
            String itemName = info.getValue("info:name");
            // Spaces are removed from the reported name, and the extension follows the registry
            // name. For example, info name "My List" from "X.RSD" gives "MyList.RSD".
            itemName = itemName.replace(" ", "");
            String embeddedName;
            if (names[i].endsWith(".RSD")) {
               embeddedName = itemName + ".RSD";
            } else {
               embeddedName = itemName + ".RSB";
            }

            info.setValue("embeddedname", embeddedName);
            infos.add(info);
            if (hasFilter) {
               break;
            }
         }
      }

      return infos;
   }

   private String stripExtension(String fileName) {
      // A dot at position 0 is kept, so ".rsd" stays ".rsd", while "Lists.rsd" gives "Lists".
      int dotIndex = fileName.lastIndexOf('.');
      if (dotIndex > 0) {
         fileName = fileName.substring(0, dotIndex);
      }

      return fileName;
   }

   private TableType parseMethods(String methods) throws QueryException {
      Vector<String> methodsVector = new Vector();
      // No methods means a read-only view. A single method must be GET, giving a view. A list must
      // contain GET and gives a table when it has more than one entry, so "GET,POST" is a table.
      // Any other input throws.
      if (methods != null && methods != "") {
         if (!methods.contains(",")) {
            if (methods.equalsIgnoreCase("GET")) {
               return TableType.ST_VIEW;
            } else {
               throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
            }
         } else {
            String[] methodNames = BooleanParser.splitTokens(methods, true, ", ");

            for(int i = 0; i < methodNames.length; ++i) {
               methodsVector.add(methodNames[i].toUpperCase());
            }

            if (methodsVector.contains("GET")) {
               return methodsVector.size() > 1 ? TableType.ST_TABLE : TableType.ST_VIEW;
            } else {
               throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
            }
         }
      } else {
         return TableType.ST_VIEW;
      }
   }

   private List<ColumnInfo> listRsbFiles() throws Exception {
      // With a schema or profile, scripts come from the schema directory's folder. Otherwise they
      // come from the location's folder.
      String profileName = this.resolveSchemaOrProfile();
      String rsbPath = "";
      if (!BooleanParser.isEmpty(profileName)) {
         rsbPath = BooleanParser.getFolder(this.getDirectory());
      } else {
         rsbPath = BooleanParser.getFolder(this.getLocation());
      }

      List<ColumnInfo> files = new ArrayList();
      if (rsbPath != null && !rsbPath.equals("")) {
         File folder = new File(rsbPath);
         File[] findings = folder.listFiles();

         for(int i = 0; i < findings.length; ++i) {
            String fileName = findings[i].getName().toLowerCase();
            // The match is case-insensitive and ignores sys_ scripts, which are internal helpers.
            if ((fileName.endsWith(".rsb") || fileName.endsWith(".rsd")) && !fileName.startsWith("sys_")) {
               ColumnInfo finding = RowFactory.createRow();
               finding.setValue("rsb:fullpath", findings[i].getAbsolutePath());
               finding.setValue("rsb:filename", findings[i].getName());
               files.add(finding);
            }
         }

         Iterator it = files.iterator();

         while(it.hasNext()) {
            ColumnInfo file = (ColumnInfo)it.next();
            String fileName = file.getValue("rsb:fullpath");
            // Each script is loaded to read its declared methods and properties. A script without
            // script info keeps no methods, which parseMethods reads as a view.
            ScriptLoader loader = new ScriptLoader(fileName);
            loader.load();
            ScriptInfo schema = loader.document.getScriptInfo();
            if (schema != null) {
               file.setValue("rsb:methods", schema.methods);
               file.setValue("rsb:properties", schema.properties);
            }
         }
      }

      return files;
   }

   public List<ColumnInfo> getAdoNetSchema(String tableName) throws Exception {
      return this.getColumnSchema(tableName, QueryRunner.SchemaType.ADO_NET_SCHEMA);
   }

   public List<ColumnInfo> getPseudoColumnList(String tableName) throws Exception {
      // Script-defined tables report their INPUT entries, wildcard ones included. Column-defined
      // tables report the names in the global PseudoColumns setting as string columns.
      SchemaSource type = SharePointMetaData.resolveSchemaSource(this.getDirectory(), this.getSchemaLoader(), tableName);
      List<ColumnInfo> result = new ArrayList();
      if (type == SchemaSource.FROM_SCRIPTINFO) {
         List<ColumnInfo> columns = this.getColumnsWithPattern(tableName, "*=*");
         Iterator it = columns.iterator();

         while(it.hasNext()) {
            ColumnInfo column = (ColumnInfo)it.next();
            if ("INPUT".equals(column.getValue("info:type").toUpperCase())) {
               result.add(column);
            }
         }
      } else if (type == SchemaSource.FROM_COLUMNS) {
         String pseudoCols = AppConfig.settings.getString("PseudoColumns");
         String[] names = BooleanParser.splitTokens(pseudoCols, true, ",");

         for(int i = 0; i < names.length; ++i) {
            ColumnInfo col = SharePointMetaData.buildColumnRow(tableName, names[i], 0, "string", false, false);
            result.add(col);
         }
      }

      return result;
   }

   public List<ColumnInfo> getColumnSchemaByType(String tableName, int schemaType) throws Exception {
      QueryRunner.SchemaType columnSchemaType = QueryRunner.SchemaType.ADO_NET_SCHEMA;
      // 0 selects the mapped schema and 1 the raw script schema. Any other value uses the mapped
      // schema.
      if (schemaType == 0) {
         columnSchemaType = QueryRunner.SchemaType.ADO_NET_SCHEMA;
      } else if (schemaType == 1) {
         columnSchemaType = QueryRunner.SchemaType.SYS_SCRIPT_SCHEMA;
      }

      return this.getColumnSchema(tableName, columnSchemaType);
   }

   public List<ColumnInfo> getColumnSchema(String tableName, QueryRunner.SchemaType schemaType) throws Exception {
      return this.getColumnSchemaFull(tableName, schemaType, false, true);
   }

   public List<ColumnInfo> getColumnSchemaFull(String tableName, QueryRunner.SchemaType schemaType, boolean getAllFields, boolean logResult) throws Exception {
      // Locks on the per-table monitor, so concurrent requests for the same table wait, and the
      // second one finds the first one's result in the cache.
      synchronized(this.getLockObject(tableName)) {
         StringBuffer message = new StringBuffer();
         message.append("Executed column schema query: [" + tableName + "]. ");
         long startTime = System.currentTimeMillis();
         List<ColumnInfo> results = new ArrayList();
         List<ColumnInfo> schemaResults;

         try {
            SchemaSource type = SharePointMetaData.resolveSchemaSource(this.getDirectory(), this.getSchemaLoader(), tableName);
            // Expired entries are purged before the lookup so that stale columns are not returned.
            this.flushMetadataCaches(120);
            List<ColumnInfo> originalResults = this.getCachedColumns(this.cacheKey, tableName, this.schemaCacheSeconds);
            if (originalResults != null) {
               results = originalResults;
               // The cache holds raw rows. Tables whose columns come from sys_tablecolumns are
               // re-mapped on every hit, while script-defined columns are already in final form.
               if (type == SchemaSource.FROM_COLUMNS) {
                  results = this.mapColumns(tableName, originalResults, getAllFields);
               }
            } else {
               if (type == SchemaSource.FROM_COLUMNS) {
                  originalResults = this.getColumnsFromTable(tableName);
                  results = this.mapColumns(tableName, originalResults, getAllFields);
               } else if (type == SchemaSource.FROM_SCRIPTINFO) {
                  results = this.getColumnsForTable(tableName);
                  originalResults = results;
               } else if (type == SchemaSource.FROM_DATA) {
               }

               // The raw rows are cached, not the mapped ones, so both schema types can be served
               // from one entry.
               this.cacheColumns(this.cacheKey, tableName, originalResults, this.schemaCacheSeconds);
            }

            // The raw script schema returns the unmapped rows, and the page state receives them
            // whichever type was asked for.
            if (schemaType == QueryRunner.SchemaType.SYS_SCRIPT_SCHEMA) {
               schemaResults = originalResults;
            } else {
               schemaResults = results;
            }

            if (this.pageState != null) {
               this.pageState.tableColumns.put(tableName.toLowerCase(), originalResults);
            }

            // An empty result is an error, logged and rethrown below with the table name.
            if (schemaResults.size() <= 0) {
               throw ErrorFactory.create("ConnectionException", "Unable to retrieve columns for table [{0}].", new Object[]{tableName});
            }
         } catch (Exception e) {
            message.append("Error: " + BooleanParser.errorMessage(e));
            if (logResult) {
               this.logMessage(message.toString(), 1);
            }

            throw e;
         }

         long endTime = System.currentTimeMillis();
         message.append("Success: " + schemaResults.size() + " results (" + (endTime - startTime) + " ms)");
         if (logResult) {
            this.logMessage(message.toString(), 1);
         }

         return schemaResults;
      }
   }

   public List<ColumnInfo> getKeyColumns(String tableName, QueryRunner.SchemaType schemaType) throws Exception {
      List columns = this.getColumnSchema(tableName, schemaType);
      List results = new ArrayList();

      for(int i = 0; i < columns.size(); ++i) {
         ColumnInfo column = (ColumnInfo)columns.get(i);
         boolean isKey = BooleanParser.parseBoolean(column.getValue("IsKey"), false);
         String references = column.getValue("References");
         boolean isForeignKey = !BooleanParser.isEmpty(references);
         // A reference must have the form "Table.Column". For example, "Orders.Id" gives
         // ReferencedTableName Orders and ReferencedColumnName Id, while a reference without a dot
         // throws.
         if (isForeignKey && references.indexOf(".") == -1) {
            throw ErrorFactory.create("ConnectionException", "Reference [{0}] does not contain table name and column name.", new Object[]{references});
         }

         // Only key and foreign-key columns are returned, each reduced to its identifying fields.
         if (isKey || isForeignKey) {
            ColumnInfo col = RowFactory.createRow();
            col.setValue("BaseCatalogName", column.getValue("BaseCatalogName"));
            col.setValue("BaseSchemaName", column.getValue("BaseSchemaName"));
            col.setValue("TableName", column.getValue("TableName"));
            col.setValue("ColumnName", column.getValue("ColumnName"));
            col.setValue("IsKey", column.getValue("IsKey"));
            if (isForeignKey) {
               col.setValue("IsForeignKey", "True");
               col.setValue("ReferencedTableName", BooleanParser.split(references, ".")[0]);
               col.setValue("ReferencedColumnName", BooleanParser.split(references, ".")[1]);
            }

            results.add(col);
         }
      }

      return results;
   }

   public List<ColumnInfo> filterColumnsNoSchema(String tableName, List<ColumnInfo> columns) throws QueryException {
      return this.mapColumns(tableName, columns, false);
   }

   public List<ColumnInfo> mapColumns(String tableName, List<ColumnInfo> columns, boolean getAllFields) throws QueryException {
      List<ColumnInfo> results = new ArrayList();
      int ordinal = 0;
      // ResultsIncludeSchema keeps each row's own table, catalog and schema names instead of the
      // requested table name.
      boolean includeSchema = AppConfig.settings.getBoolean("ResultsIncludeSchema");
      int i = 0;

      for(int l = columns.size(); i < l; ++i) {
         ColumnInfo column = columns.get(i);
         String dbType = column.getValue("SystemDataType");
         dbType = this.mapIgnoredType(dbType);
         // The scale is looked up as DECIMAL_DIGITS, then NumericScale, then scale, and
         // nullability as IsNullable, then IS_NULLABLE, so rows from different sources map alike.
         String scale = column.getValue("DECIMAL_DIGITS");
         if (scale == null) {
            scale = column.getValue("NumericScale");
         }

         if (scale == null) {
            scale = column.getValue("scale");
         }

         String size = column.getValue("ColumnSize");
         size = this.adjustColumnSize(size, dbType);
         scale = this.validateScale(size, scale, dbType);
         String nullable = column.getValue("IsNullable");
         if (nullable == null) {
            nullable = column.getValue("IS_NULLABLE");
         }

         String colTableName;
         if (includeSchema) {
            colTableName = column.getValue("TableName");
         } else {
            colTableName = tableName;
         }

         String ownedByDb = column.getValue("IsOwnedByDB");
         boolean isHidden = BooleanParser.parseBoolean(column.getValue("IsHidden"), false);
         // Hidden columns are left out unless getAllFields is set, and ordinals count only the
         // columns that are kept.
         if (getAllFields || !isHidden) {
            ColumnInfo newCol = SharePointMetaData.buildColumnRow(colTableName, column.getValue("ColumnName"), size, ordinal++, dbType, BooleanParser.parseBoolean(column.getValue("IsKey"), false), BooleanParser.parseBoolean(column.getValue("IsReadOnly"), false), nullable, column.getValue("Description"), column.getValue("Properties"), scale, BooleanParser.parseBoolean(column.getValue("IsDBGenerated"), false), ownedByDb, isHidden);
            if (includeSchema) {
               newCol.setValue("TableName", column.getValue("TableName"));
               newCol.setValue("TABLE_CAT", column.getValue("TABLE_CAT"));
               newCol.setValue("TABLE_SCHEM", column.getValue("TABLE_SCHEM"));
            }

            newCol.setValue("References", column.getValue("References"));
            results.add(newCol);
         }
      }

      return results;
   }

   public List<ColumnInfo> getColumnsFromTable(String tableName) throws Exception {
      List<ColumnInfo> resultList = new ArrayList();
      String rsdPath = BooleanParser.combinePath(this.getDirectory(), "sys_tablecolumns.rsd");
      Hashtable props = new Hashtable();
      props.put("TableName", tableName);
      CacheConnection metaCache = null;

      try {
         // With cachemetadata on, the disk cache is filtered by tablename first. Read errors are
         // ignored and fall through to the script.
         if (this.isCacheMetadata()) {
            metaCache = this.openCache(this.getCacheDriver(), this.getCacheConnection());

            try {
               resultList = this.queryTableRows(metaCache, "sys_tablecolumns", tableName);
            } catch (Exception e) {
            }
         }

         // In offline mode an empty cache gives an empty list instead of running the script.
         if ((resultList == null || resultList.size() == 0) && !this.isOffline()) {
            CompiledScript scriptObject = null;
            if (AppConfig.compiledScripts != null && AppConfig.compiledScripts.containsKey(rsdPath)) {
               scriptObject = (CompiledScript)ScriptCache.copy(AppConfig.compiledScripts.get(rsdPath));
            }

            Vector resultCursor;
            if (scriptObject == null) {
               resultCursor = this.callProcedure(rsdPath, props, 0, CallType.CALL_TABLE_META);
            } else {
               resultCursor = this.callProcedureObject(scriptObject, props, 0, CallType.CALL_TABLE_META);
            }

            resultList = RowFactory.toList(resultCursor);
            if (this.isCacheMetadata()) {
               Iterator it = resultList.iterator();

               while(it.hasNext()) {
                  ColumnInfo column = (ColumnInfo)it.next();
                  // Each row is stamped with its table name so that the shared sys_tablecolumns
                  // cache table can be filtered per table later.
                  column.setValue("tablename", tableName);
               }

               try {
                  this.replaceTableRows(metaCache, "sys_tablecolumns", resultList, tableName);
               } catch (Exception e) {
               }
            }
         }
      } finally {
         // The cache connection is closed even when the script fails.
         this.closeConnection(metaCache);
      }

      return resultList;
   }

   private void disconnectSysScript() throws Exception {
      StringBuffer message = new StringBuffer();
      message.append("Executed sys_disconnect: ");
      long startTime = System.currentTimeMillis();
      String rsdFileName = "sys_disconnect.rsd";
      SharePointScriptRegistry loader = this.getSchemaLoader();
      // The disconnect script is optional. Its failure is logged and returned from, so closing
      // goes on.
      if (BooleanParser.fileExists(BooleanParser.combinePath(this.getDirectory(), rsdFileName)) || loader.hasScript(rsdFileName)) {
         String path = BooleanParser.combinePath(this.getDirectory(), rsdFileName);
         Hashtable props = new Hashtable();
         CompiledScript scriptObject = null;
         if (AppConfig.compiledScripts != null && AppConfig.compiledScripts.containsKey(path)) {
            scriptObject = (CompiledScript)ScriptCache.copy(AppConfig.compiledScripts.get(path));
         }

         try {
            if (scriptObject == null) {
               this.callProcedure(path, props, 0, CallType.CALL_DISCONNECT);
            } else {
               this.callProcedureObject(scriptObject, props, 0, CallType.CALL_DISCONNECT);
            }
         } catch (Exception e) {
            message.append(" Error: " + BooleanParser.errorMessage(e));
            this.logMessage(message.toString(), 1);
            return;
         }
      }

      long endTime = System.currentTimeMillis();
      message.append("Success: (" + (endTime - startTime) + " ms)");
      this.logMessage(message.toString(), 4);
   }

   private void closeConnection(CacheConnection cn) throws SQLException {
      if (cn != null) {
         cn.close();
      }

   }

   protected boolean replaceTableRows(CacheConnection tgtConn, String tableName, List<ColumnInfo> tableRows, String tableNameFilter) {
      boolean result = false;
      if (tgtConn != null && tableRows != null && tableRows.size() != 0 && tableName != null && !tableName.equals("")) {
         boolean createResult;
         try {
            // Existing rows for this table name are deleted first, then createTable inserts the
            // new ones. Any failure returns false.
            if (CacheSql.tableExists(tgtConn, tableName)) {
               if (tableNameFilter != null && tableNameFilter.length() > 0) {
                  tableNameFilter = "tablename = '" + tableNameFilter.replace("'", "''") + "'";
               }

               String sql = BooleanParser.format("DELETE FROM {0} WHERE ({1})", new String[]{tgtConn.quote(tableName), tableNameFilter});
               CacheSql.execute(tgtConn, sql);
            }

            createResult = this.createTable(tgtConn, tableName, tableRows);
         } catch (Exception e) {
            createResult = false;
         }

         return createResult;
      } else {
         return result;
      }
   }

   private boolean createTable(CacheConnection tgtConn, String tableName, List<ColumnInfo> tableRows) throws SQLException {
      // The identifier case follows the cache settings, upper case taking priority, and
      // queryTableRows applies the same rule so reads find the table.
      if (this.getBooleanProperty("storesuppercaseidentifiers", false)) {
         tableName = tableName.toUpperCase();
      } else if (this.getBooleanProperty("storeslowercaseidentifiers", false)) {
         tableName = tableName.toLowerCase();
      }

      boolean result = false;
      tgtConn.reset();
      if (tgtConn != null && tableRows != null && tableRows.size() != 0 && tableName != null && !tableName.equals("")) {
         try {
            String colDef = "";
            String colNames = "";
            String qs = "";
            Vector<String> cols = new Vector();
            // Column names come from the first row only, and every column is created as a
            // 2000-character string. Later rows supply values for those same names in the same
            // order.
            ColumnInfo firstRow = tableRows.get(0);
            String[] firstRowNames = firstRow.getNames();

            for(int j = 0; j < firstRowNames.length; ++j) {
               String colName = firstRowNames[j];
               if (!colNames.equals("")) {
                  colDef = colDef + ",";
                  colNames = colNames + ",";
                  qs = qs + ",";
               }

               cols.add(colName);
               colDef = colDef + tgtConn.quote(colName) + " " + tgtConn.getTypeName("string", 2000);
               colNames = colNames + tgtConn.quote(colName);
               qs = qs + "?";
            }

            String sqlInsert = "INSERT INTO " + tgtConn.quote(tableName) + " (" + colNames + ") VALUES (" + qs + ")";
            String sqlCreate = "CREATE TABLE " + tgtConn.quote(tableName) + " (" + colDef + ")";

            try {
               // The table is created only when missing, so a second call appends rows to the
               // existing table.
               if (!CacheSql.tableExists(tgtConn, tableName)) {
                  CacheSql.execute(tgtConn, sqlCreate);
               }

               Iterator it = tableRows.iterator();

               while(it.hasNext()) {
                  ColumnInfo currRow = (ColumnInfo)it.next();
                  Vector<String> dbValues = new Vector();

                  for(int i = 0; i < cols.size(); ++i) {
                     dbValues.add(currRow.getValue(cols.get(i)));
                  }

                  CacheSql.executeInsert(tgtConn, sqlInsert, dbValues);
               }
            } catch (Throwable e) {
               throw e;
            }

            result = true;
         } catch (Exception e) {
            // Any failure drops the table, so a half-filled cache table is not read back later.
            if (tgtConn != null) {
               CacheSql.dropTable(tgtConn, tableName);
            }
         }

         return result;
      } else {
         return result;
      }
   }

   private List<ColumnInfo> queryTableRows(CacheConnection srcConn, String tableName, String tableNameFilter) {
      List<ColumnInfo> results = new ArrayList();
      // Returns null for a missing connection or table name, and a list (empty when the table does
      // not exist) otherwise. Callers treat both as a miss.
      if (tableName != null && tableName.length() != 0 && srcConn != null) {
         if (tableNameFilter == null) {
            tableNameFilter = "";
         }

         if (this.getBooleanProperty("storesuppercaseidentifiers", false)) {
            tableName = tableName.toUpperCase();
         } else if (this.getBooleanProperty("storeslowercaseidentifiers", false)) {
            tableName = tableName.toLowerCase();
         }

         try {
            if (CacheSql.tableExists(srcConn, tableName)) {
               if (tableNameFilter != null && tableNameFilter.length() > 0) {
                  // Single quotes in the filter are doubled. For example, O'Brien becomes
                  // 'O''Brien' inside the comparison.
                  tableNameFilter = srcConn.quote("tablename") + "= '" + tableNameFilter.replace("'", "''") + "'";
               }

               String sql = CacheSql.buildSelect(srcConn, tableName, tableNameFilter);
               srcConn.executeQuery(sql, false);
               srcConn.beforeFirst();

               while(srcConn.next()) {
                  Item item = new Item();
                  RowImpl row = new RowImpl(item);
                  row.setIgnoreCase(true);
                  ColumnInfo newRow = row;
                  int numColumns = srcConn.getColumnCount();

                  for(int i = 0; i < numColumns; ++i) {
                     Object col = srcConn.getValue(i);
                     if (col == null) {
                        // Null values become the empty string, so every cached value is text.
                        col = "";
                     }

                     newRow.setValue(srcConn.getColumnName(i), col.toString());
                  }

                  results.add(newRow);
               }
            }
         } catch (Exception e) {
            // A read failure empties the results and drops the cache table, so the next call
            // rebuilds it from the script.
            results.clear();

            try {
               CacheSql.dropTable(srcConn, tableName);
            } catch (Exception dropError) {
            }
         }

         return results;
      } else {
         return null;
      }
   }

   private CacheConnection openCache(String driver, String connection) {
      CacheConnection result;
      try {
         // A failed connection gives null, and the callers then fetch from the script instead.
         result = CacheSql.connect(driver, connection);
      } catch (Exception e) {
         result = null;
      }

      return result;
   }

   public void open() throws Exception {
      try {
         this.init();
      } catch (Exception e) {
         this.logMessage("Failed to open SharePoint connection. Version: [" + "5450" + "].", 1);
         throw e;
      }

      this.logMessage("Opened SharePoint connection. Version: [" + "5450" + "].", 1);
   }

   public void init() throws Exception {
      // Order matters: settings groups are applied before the logger reads logfile, and the
      // session is created before addDynamicProperties. That call may run sys_connect through
      // executeCall, which would call init again if the session were still null.
      this.validateLocation();
      this.queryExecutor = new QueryRunner(this);
      this.oauthHelper = new OAuthManager(this);
      this.applyOtherSettings();
      this.initLogger();
      this.loadRuntimeSettings();
      this.createDriver();
      this.addDynamicProperties();
      this.getVerbosity();
      String cDriver = this.getCacheDriver();
      String cUri = this.getCacheConnection();
      // A non-default cache driver must come with an explicit cache connection.
      if (!cDriver.equalsIgnoreCase(DEFAULT_CACHE_DRIVER) && BooleanParser.isEmpty(cUri)) {
         throw ErrorFactory.create("ConnectionException", "The Cache Connection property was not set.", new Object[0]);
      }

      if (!BooleanParser.isEmpty(cUri)) {
         this.cacheDatabase = this.createCacheDatabase();
      }

      // The cache key is built after every property source is loaded, so it reflects the full
      // configuration.
      this.cacheKey = this.buildConnectionString(true);
      if (!AppConfig.settings.getString("QueryProcessor").equals("")) {
         this.queryProcessor = QueryProcessorFactory.getInstance().create(this.properties);
         this.queryProcessor.attach(this);
         this.queryProcessor.owner = this;
         this.queryProcessor.start();
      }

      if (AppConfig.settings.getBoolean("UseConnectionPooling")) {
         this.connectPool();
      }

      String queryCachePropertyValue = this.getProperty("querycache");
      if (queryCachePropertyValue != null && queryCachePropertyValue.length() > 0) {
         // A non-numeric value throws. A positive size shares one query cache among connections
         // with the same cache key.
         this.queryCacheSize = 0;

         try {
            this.queryCacheSize = Integer.parseInt(queryCachePropertyValue);
         } catch (Exception e) {
            throw ErrorFactory.create("ConnectionException", "The QueryCache property requires a numeric value.", new Object[0]);
         }

         if (this.queryCacheSize > 0) {
            this.queryCache = QueryCache.get(this.cacheKey);
            if (this.queryCache == null) {
               this.queryCache = QueryCache.create(this.cacheKey);
            }
         }
      }

      String cacheSchemaTimeoutValue = this.getProperty("schemacacheduration");
      if (cacheSchemaTimeoutValue != null && cacheSchemaTimeoutValue.length() > 0) {
         // A value of 0 switches schema caching to the per-instance default cache, and a
         // non-integer value throws.
         this.schemaCacheSeconds = 0;

         try {
            this.schemaCacheSeconds = Integer.parseInt(cacheSchemaTimeoutValue);
         } catch (Exception e) {
            throw ErrorFactory.create("ConnectionException", "The SchemaCacheDuration property requires an integer value.", new Object[0]);
         }
      }

      if (this.properties.containsKey("emptyvaluemode")) {
         this.emptyValueMode = ValueMode.parseEmptyMode(this.properties.get("emptyvaluemode"));
      }

      if (this.properties.containsKey("nullvaluemode")) {
         this.nullValueMode = ValueMode.parseNullMode(this.properties.get("nullvaluemode"));
      }

      String maxConnections = this.properties.get("maxconnections");
      if (maxConnections != null && maxConnections.length() > 0) {
         try {
            // Sets a registry-wide limit, so it affects connections beyond this one.
            ConnectionRegistry.setMaxConnections(Integer.parseInt(maxConnections));
         } catch (Exception e) {
            throw ErrorFactory.create("ConnectionException", "The MaxConnections property requires an integer value.", new Object[0]);
         }
      }

      if (AppConfig.settings.getBooleanOrDefault("ParseSql", true)) {
         this.initEnhancedSql();
      }

      boolean connectOauthQuery = AppConfig.settings.getBoolean("UseOAuthForSchemaQuery");
      // OAuth runs at open only when it is enabled and configured for schema queries. Otherwise it
      // runs per call in prepareCall.
      if (this.oauthHelper.isEnabled() && connectOauthQuery) {
         this.oauthHelper.authenticate();
      }

      // Registered and marked connected only after every step above has succeeded.
      ConnectionRegistry.getInstance().addConnection(this.uniqueId, this);
      this.connected = true;
   }

   private CacheDbType getCacheDbType() throws Exception {
      String cacheDbTypeVal = this.properties.get("cachedbtype");
      CacheDbType result = CacheDbType.Generic;
      // An unset value means Generic. Recognized names are matched case-insensitively, and any
      // other value throws.
      if (cacheDbTypeVal != null && cacheDbTypeVal.length() > 0) {
         if (cacheDbTypeVal.equalsIgnoreCase("MySQL")) {
            result = CacheDbType.MySQL;
         } else if (cacheDbTypeVal.equalsIgnoreCase("SQLServer")) {
            result = CacheDbType.SQLServer;
         } else if (cacheDbTypeVal.equalsIgnoreCase("Derby")) {
            result = CacheDbType.Derby;
         } else if (cacheDbTypeVal.equalsIgnoreCase("Oracle")) {
            result = CacheDbType.Oracle;
         } else if (cacheDbTypeVal.equalsIgnoreCase("PostgreSQL")) {
            result = CacheDbType.PostgreSQL;
         } else {
            if (!cacheDbTypeVal.equalsIgnoreCase("Generic")) {
               throw ErrorFactory.create("ConnectionException", "The value for Cache DB Type was not recognized: [{0}]. Possible values are 'MySQL', 'SQLServer', 'Oracle' and 'Generic'.", new Object[]{cacheDbTypeVal});
            }

            result = CacheDbType.Generic;
         }
      }

      return result;
   }

   CacheDatabase createTempDatabase() throws Exception {
      String tempDbLocation = this.getProperty("tempdblocation");

      try {
         // With no tempdblocation, the database is held in memory and lost when it is closed.
         if (tempDbLocation == null || tempDbLocation.length() <= 0) {
            tempDbLocation = ":memory:";
         }

         this.tempDatabase = new CacheDatabase("org.sqlite.JDBC", "jdbc:sqlite:" + tempDbLocation);
         this.tempDatabase.setOptions(this.createCacheOptions());
         this.tempDatabase.open();
      } catch (Exception e) {
         this.logMessage("Temp database creation failed. Error: " + BooleanParser.errorMessage(e), 3);
         throw ErrorFactory.create("ConnectionException", "Temp database creation failed. Error: {0}", new Object[]{BooleanParser.errorMessage(e)});
      }

      this.logMessage("Temp database created successfully.", 3);
      return this.tempDatabase;
   }

   private void initEnhancedSql() throws QueryException {
      // SCOPE_IDENTITY is always registered, but the registry is activated only when
      // supportenhancedsql is on.
      this.functionRegistry = new FunctionRegistry(this);
      this.functionRegistry.register("SCOPE_IDENTITY", new ScopeIdentityFunction(this));
      if (this.isEnhancedSqlEnabled()) {
         this.functionRegistry.activate();
      }

   }

   public void disconnectInternal() throws Exception {
      try {
         this.scriptCatalog = null;
         this.closeResources();
         this.connected = false;
      } finally {
         // Removal from the registry runs in finally, so a failed cleanup does not leave a stale
         // registration.
         ConnectionRegistry.getInstance().removeConnection(this.uniqueId);
      }

   }

   public void close() throws Exception {
      try {
         // The disconnect script runs only for an open connection. The log session is released in
         // finally either way.
         if (this.connected) {
            this.disconnectSysScript();
            this.disconnectInternal();
         }

         this.logMessage("Closed SharePoint connection.", 1);
      } catch (SQLException e) {
         this.logMessage("Failed to close SharePoint connection. " + BooleanParser.errorMessage(e), 1);
         throw e;
      } finally {
         ConnectionLog.release(this.logSession);
         this.logSession = null;
      }
   }

   protected void closeResources() throws Exception {
      this.closeTemp();
      if (this.queryProcessor != null) {
         this.queryProcessor.stop();
      }

      // Properties are replaced with an empty table, so a reopened connection needs its settings
      // supplied again.
      this.properties = new Hashtable();
   }

   protected void closeTemp() throws SQLException {
      if (this.currentResult != null) {
         this.currentResult.close();
         this.currentResult = null;
      }

      if (this.metadataDatabase != null) {
         this.metadataDatabase.close();
      }

      if (this.cacheDatabase != null) {
         this.cacheDatabase.shutdown();
      }

      if (this.tempDatabase != null) {
         // A failure to close the temp database is logged and rethrown as an SQL exception.
         try {
            this.tempDatabase.close();
         } catch (Exception e) {
            this.logMessage("Temp database failed to close. Error: " + BooleanParser.errorMessage(e), 3);
            throw new ProviderSqlException(ErrorFactory.format("Temp database creation failed. Error: {0}", new Object[]{BooleanParser.errorMessage(e)}));
         }

         this.logMessage("Temp database closed successfully.", 3);
      }

   }

   public void setResult(DataResultSet tableInfo) {
      this.currentResult = tableInfo;
   }

   /**
    * The rows the last statement (the result set by setResult) affected, and the rows it
    * returned; 0 and null when it wrote nothing.
    */
   public int getAffectedRows() {
      return this.currentResult instanceof UpdateResultSet ? ((UpdateResultSet)this.currentResult).getAffectedRows() : 0;
   }

   public List getAutoCommitRows() {
      return this.currentResult instanceof UpdateResultSet ? ((UpdateResultSet)this.currentResult).getRows() : null;
   }

   public List<ColumnInfo> getLastResults(String lastCall) {
      if (!BooleanParser.isEmpty(this.lastResultsKey)) {
         // Returns the stored rows when a key is set. At verbosity 5 or above with a log file, it
         // also logs the last row's values, as long as the call name is empty or equals the stored
         // key.
         if ((lastCall == null || lastCall.equals("") || lastCall.equalsIgnoreCase(this.lastResultsKey)) && this.getVerbosity() >= 5 && !BooleanParser.isEmpty(this.getLogFile()) && this.lastResults.size() > 0) {
            try {
               String colValues = "";
               ColumnInfo lastRecord = this.lastResults.get(this.lastResults.size() - 1);
               String[] colNames = lastRecord.getNames();

               for(int f = 0; f < colNames.length; ++f) {
                  if (colValues.length() > 0) {
                     colValues = colValues + " ; ";
                  }

                  colValues = colValues + colNames[f] + " : " + lastRecord.getIndexedValue(colNames[f], 0);
               }

               this.logMessage("[LastResults] " + colValues + "\r\n", 5);
            } catch (QueryException e) {
            }
         }

         return this.lastResults;
      } else {
         return new ArrayList();
      }
   }

   public List<ColumnInfo> getLastResultsList() {
      return this.lastResults;
   }

   public void setLastResults(String key, List<ColumnInfo> result) {
      this.lastResultsKey = key;
      this.lastResults = result;
   }

   public void resetLastResults() {
      this.lastResultsKey = null;
      this.lastResults = null;
      this.sqlResultSet = null;
   }

   public ResultSet getResultSet() {
      return this.sqlResultSet;
   }

   public void setResultSet(List<ColumnInfo> rows, List<ColumnInfo> columns) throws QueryException {
      try {
         // Build failures are logged at level 1 instead of thrown.
         this.sqlResultSet = QueryExecutor.createResultSet(rows, columns, this);
      } catch (SQLException e) {
         this.logMessage(e.getMessage(), 1);
      }

   }

   public void setKeyResultSet(List<ColumnInfo> rows, List<ColumnInfo> columns) throws QueryException {
      List<ColumnInfo> newRows = new ArrayList();
      List<ColumnInfo> newColumns = new ArrayList();
      Iterator it = columns.iterator();

      while(it.hasNext()) {
         ColumnInfo column = (ColumnInfo)it.next();
         // Only IsKey columns are kept, and each row is reduced to the values named by those
         // columns' COLUMN_NAME.
         boolean isKey = BooleanUtil.parseBoolean(column.getValue("IsKey"));
         if (isKey) {
            newColumns.add(column);
         }
      }

      it = rows.iterator();

      while(it.hasNext()) {
         ColumnInfo row = (ColumnInfo)it.next();
         Item newItem = new Item();
         RowImpl newRow = new RowImpl(newItem);
         newRow.setIgnoreCase(true);
         Iterator iter = newColumns.iterator();

         while(iter.hasNext()) {
            ColumnInfo newColumn = (ColumnInfo)iter.next();
            String columnName = newColumn.getValue("COLUMN_NAME");
            newRow.setValue(columnName, row.getValue(columnName));
         }

         newRows.add(newRow);
      }

      try {
         this.keySqlResultSet = QueryExecutor.createResultSet(newRows, newColumns, this);
      } catch (SQLException e) {
         this.logMessage(e.getMessage(), 1);
      }

   }

   public ResultSet getKeyResultSet() {
      return this.keySqlResultSet;
   }

   public void setResultLimit(int rowNumber) {
      this.resultLimit = rowNumber;
   }

   public int getResultLimit() {
      return this.resultLimit;
   }

   public List<ColumnInfo> executeQuery(DataResultSet tableInfo) throws Exception {
      ArrayList results = new ArrayList();
      // Without a next page there is nothing more to fetch, and an empty list is returned.
      if (tableInfo.nextPage == null) {
         return results;
      } else {
         this.pendingPage = tableInfo.nextPage;
         this.pageState = this.pendingPage.queryState;
         StringBuffer message = new StringBuffer();
         message.append("Executed query [" + this.pageState.getQuery().toSql() + "]. NextToken: [" + this.pendingPage.nextToken + "]. ");
         long startTime = System.currentTimeMillis();
         Vector resultVector = null;

         try {
            // The next page reuses the stored script path and parameters, which hold the rows@next
            // token. Its last record decides whether another page follows.
            resultVector = this.callProcedure(this.pendingPage.scriptPath, this.pendingPage.parameters, 0, CallType.CALL_TABLE_DATA);
            if (resultVector.size() > 0) {
               ColumnInfo lastRecord = (ColumnInfo)resultVector.get(resultVector.size() - 1);
               this.setNextPage(lastRecord, this.pendingPage.parameters, this.pendingPage.scriptPath, this.pendingPage.queryState);
            } else {
               this.clearPendingPage();
            }

            // The result set carries the updated page, or null when paging has ended.
            tableInfo.nextPage = this.pendingPage;
         } catch (Exception e) {
            message.append("Error: " + BooleanParser.errorMessage(e));
            this.logMessage(message.toString(), 1);
            throw e;
         }

         long endTime = System.currentTimeMillis();
         message.append("Success: " + resultVector.size() + " results (" + (endTime - startTime) + " ms)");
         this.logMessage(message.toString(), 1);
         return RowFactory.toList(resultVector);
      }
   }

   DataResultSet executeRuntime(SqlQuery mmQuery, List<QueryParameter> parameters) throws Exception {
      return this.queryExecutor.execute(mmQuery, parameters);
   }

   void syncReplica() throws Exception {
      // Loads the replica once. Tables are added first, then views (marked true), then procedures
      // with their input parameters.
      if (this.replicaDatabase != null && !this.replicaDatabase.isInitialized()) {
         this.replicaDatabase.initialize();
         List<String> tableNames = new ArrayList();
         Iterator it = this.getTables(null).iterator();

         while(it.hasNext()) {
            ColumnInfo table = (ColumnInfo)it.next();
            String name = SharePointMetaData.getTableName(table);
            tableNames.add(name);
         }

         it = tableNames.iterator();

         while(it.hasNext()) {
            String tableName = (String)it.next();
            List<ColumnInfo> columns = this.getSchemaList(tableName);
            this.replicaDatabase.addTable(tableName, false, columns);
         }

         tableNames = new ArrayList();
         it = this.getViews(null).iterator();

         while(it.hasNext()) {
            ColumnInfo table = (ColumnInfo)it.next();
            String tableName = SharePointMetaData.getTableName(table);
            tableNames.add(tableName);
         }

         it = tableNames.iterator();

         while(it.hasNext()) {
            String tableName = (String)it.next();
            List<ColumnInfo> columns = this.getSchemaList(tableName);
            this.replicaDatabase.addTable(tableName, true, columns);
         }

         it = this.getStoredProcedures().iterator();

         while(it.hasNext()) {
            ColumnInfo procedure = (ColumnInfo)it.next();
            String procedureName = procedure.getValue("TableName");
            List<ColumnInfo> parameters = this.getProcedureParams(procedureName);
            this.replicaDatabase.addProcedure(procedureName, parameters);
         }
      }

   }

   public void setFlatProcedureResults(boolean value) {
      this.flatProcedureResults = value;
   }

   public boolean getFlatProcedureResults() {
      return this.flatProcedureResults;
   }

   public List<ColumnInfo> getStoredProcedureList(String procedureName) throws Exception {
      List<ColumnInfo> results = new ArrayList();
      List<ColumnInfo> procedures = this.getSchemaOfType(TableType.ST_STORED_PROCEDURE);

      for(int i = 0; i < procedures.size(); ++i) {
         String name = procedures.get(i).getValue("TableName");
         if (BooleanParser.isEmpty(procedureName) || procedureName.equalsIgnoreCase(name)) {
            ColumnInfo result = SharePointMetaData.buildProcedureRow(name);
            results.add(result);
         }
      }

      return results;
   }

   public List<ColumnInfo> getProcedureParams(String tableName) throws Exception {
      List<ColumnInfo> procedureParams = new ArrayList();
      List<ColumnInfo> procedureSchema = this.getProcedureInfoRaw(tableName);
      int ordinal = 0;

      for(int i = 0; i < procedureSchema.size(); ++i) {
         ColumnInfo param = procedureSchema.get(i);
         // Only INPUT entries become parameters. Wildcard names are skipped, and a missing info
         // name falls back to ParameterName.
         if (param.getValue("info:type").toUpperCase().equals("INPUT")) {
            String name = param.getValue("info:name");
            if (name == null || !name.contains("*")) {
               if (name == null) {
                  name = param.getValue("ParameterName");
               }

               String type = param.getValue("xs:type");
               if (name != null) {
                  ColumnInfo procParam = RowFactory.createRow();
                  // The id combines the procedure and the parameter. For example, GetItems with
                  // ListId gives "[GetItems][@ListId]", and the data type defaults to string.
                  procParam.setValue("Id", "[" + tableName + "]" + "[@" + name + "]");
                  procParam.setValue("ProcedureName", tableName);
                  procParam.setValue("ParameterName", "@" + name);
                  procParam.setValue("DataType", type != null && !type.equals("") ? type : "string");
                  procParam.setValue("SystemDataType", type != null && !type.equals("") ? type : "string");
                  procParam.setValue("Description", param.getValue("info:description"));
                  procParam.setValue("Direction", "IN");
                  procParam.setValue("Ordinal", "" + ordinal++);
                  procParam.setValue("Scale", "" + SharePointMetaData.getScaleFor(procParam));
                  procedureParams.add(procParam);
               }
            }
         }
      }

      return procedureParams;
   }

   public List<ColumnInfo> getProcedureInfoRaw(String procedureName) throws Exception {
      String rsdScriptName = "sys_sps.rsd";
      // Without sys_sps.rsd, a name found among file procedures is read from its .rsb file. Any
      // other name is called as given.
      if (!BooleanParser.fileExists(BooleanParser.combinePath(this.getDirectory(), rsdScriptName)) && !this.getSchemaLoader().hasScript(rsdScriptName)) {
         boolean isRsbProcedure = false;
         List<ColumnInfo> procedures = this.getSchemaOfType(TableType.ST_STORED_PROCEDURE);
         List<String> procedureNames = new ArrayList();

         for(int i = 0; i < procedures.size(); ++i) {
            procedureNames.add(procedures.get(i).getValue("TableName").toUpperCase());
         }

         isRsbProcedure = procedureNames.contains(procedureName.toUpperCase());
         return isRsbProcedure ? this.getProcedureInfo(procedureName, false) : this.getProcedureInfoByName(procedureName);
      } else {
         Hashtable props = new Hashtable();
         String rsdPath = BooleanParser.combinePath(this.getDirectory(), rsdScriptName);
         // With sys_sps.rsd, the procedure name is passed as the sp parameter to a data call.
         props.put("sp", procedureName);
         CompiledScript scriptObject = null;
         if (AppConfig.compiledScripts != null && AppConfig.compiledScripts.containsKey(rsdPath)) {
            scriptObject = (CompiledScript)ScriptCache.copy(AppConfig.compiledScripts.get(rsdPath));
         }

         Vector resultCursor;
         if (scriptObject == null) {
            resultCursor = this.callProcedure(rsdPath, props, 0, CallType.CALL_TABLE_DATA);
         } else {
            resultCursor = this.callProcedureObject(scriptObject, props, 0, CallType.CALL_TABLE_DATA);
         }

         return RowFactory.toList(resultCursor);
      }
   }

   public Hashtable getPersistProperties() {
      Enumeration keyEnumerator = this.properties.keys();
      Hashtable props = new Hashtable();

      while(keyEnumerator.hasMoreElements()) {
         String key = (String)keyEnumerator.nextElement();
         // A key such as "_persist_token" is returned as "token". Other keys are left out.
         if (key.startsWith("_persist_")) {
            props.put(key.substring("_persist_".length()), this.properties.get(key));
         }
      }

      return props;
   }

   public boolean isQueryPassthrough() {
      return this.parseBoolean(this.getProperty("QueryPassthrough"));
   }

   public boolean isNormalizeQuery() {
      String val = this.getProperty("NormalizeQuery");
      // Defaults to false when the property is empty.
      return val != null && val.length() > 0 ? this.parseBoolean(val) : false;
   }

   public void setQueryPassthrough(boolean value) {
      this.putProperty("QueryPassthrough", "" + value);
   }

   public boolean isAutoCache() {
      return this.parseBoolean(this.getProperty("AutoCache"));
   }

   public boolean isEnhancedSqlEnabled() {
      try {
         return this.getBooleanProperty("supportenhancedsql", false);
      } catch (Exception e) {
         return false;
      }
   }

   public String getPreloadLocation() {
      return this.getProperty("preloaddatalocation");
   }

   public boolean isConnected() {
      return this.connected;
   }

   public void logMessage(String message, int level) {
      // Without a log session, which needs a log file, messages are dropped. Logging errors are
      // swallowed.
      if (this.logSession != null) {
         try {
            ConnectionLog.get(this.logSession).log(level, "[Connection: {0}]\t{1}", new String[]{this.getUserConnection(), message});
         } catch (Exception e) {
         }
      }

   }

   private void initLogger() {
      try {
         // The log session is opened only when a log file is configured. Failures leave logging
         // off without raising an error.
         String logFile = this.getLogPath();
         if (logFile != null && logFile.length() > 0) {
            this.logSession = ConnectionLog.create(logFile, this.getVerbosity(), this.getMaxLogFileSize()).getId();
         }
      } catch (Exception e) {
      }

   }

   private String getLogPath() throws Exception {
      String path = this.getLogFile();
      if (path != null && path.length() > 0) {
         // A relative log file name is joined to the location folder.
         path = BooleanParser.combinePath(this.getCanonicalFolder(), path);
      }

      return path;
   }

   public void setQueryCache(int value) throws Exception {
      // The property is updated only when the size changes, and a positive size attaches the query
      // cache shared under the cache key.
      if (this.queryCacheSize != value) {
         this.queryCacheSize = value;
         this.setProperty("QueryCache", this.queryCacheSize > 0 ? value + "" : null);
      }

      if (this.queryCacheSize > 0) {
         if (this.queryCache == null) {
            this.queryCache = QueryCache.get(this.cacheKey);
            if (this.queryCache == null) {
               this.queryCache = QueryCache.create(this.cacheKey);
            }
         }
      } else {
         this.queryCache = null;
      }

   }

   CacheDatabase createCacheDatabase() throws Exception {
      // The cache database gets the cache options and a back-reference to this connection.
      CacheDatabase result = new CacheDatabase(this.getCacheDriver(), this.getCacheConnection(), this.getCacheDbType());
      result.setOptions(this.createCacheOptions());
      result.owner = this;
      return result;
   }

   void connectPool() throws Exception {
      String fileName = "sys_connect.rsd";
      // Runs sys_connect at open when pooling is on and the script exists. The call copies every
      // connection property into its parameters.
      if (BooleanParser.fileExists(BooleanParser.combinePath(this.getDirectory(), fileName)) || this.getSchemaLoader().hasScript(fileName)) {
         String path = BooleanParser.combinePath(this.getDirectory(), fileName);
         CompiledScript scriptObject = null;
         if (AppConfig.compiledScripts != null && AppConfig.compiledScripts.containsKey(path)) {
            scriptObject = (CompiledScript)ScriptCache.copy(AppConfig.compiledScripts.get(path));
         }

         if (scriptObject == null) {
            this.callProcedure(path, null, 0, CallType.CALL_CONNECT);
         } else {
            this.callProcedureObject(scriptObject, null, 0, CallType.CALL_CONNECT);
         }
      }

   }

   private static synchronized Hashtable<String, Class> buildFunctionClasses() {
      // Built once for all instances. Custom functions are added after the built-in ones, so a
      // custom function replaces a built-in one of the same name.
      if (functionClasses == null) {
         functionClasses = new Hashtable();
         if (BuiltinFunctions.functions != null) {
            Enumeration keys = BuiltinFunctions.functions.keys();

            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               functionClasses.put(key, BuiltinFunctions.functions.get(key));
            }
         }

         if (AppConfig.customFunctions != null) {
            Enumeration keys = AppConfig.customFunctions.keys();

            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               functionClasses.put(key, AppConfig.customFunctions.get(key));
            }
         }
      }

      return functionClasses;
   }

   public static ScriptHandler createConnection(String cachePath, String query) throws Exception {
      return openConnection(cachePath, query, null);
   }

   public static ScriptHandler openConnection(String cachePath, String query, String settings) throws Exception {
      // Builds a connection from a settings string. A cache path turns on metadata caching at that
      // location, and the connection is opened before the query is parsed.
      SharePointConnection connection = new SharePointConnection();
      if (settings != null) {
         Hashtable properties = ValueConverter.parseProperties(settings);
         String key;

         for(Enumeration keys = properties.keys(); keys.hasMoreElements(); connection.setProperty(key, (String)properties.get(key))) {
            key = (String)keys.nextElement();
         }
      }

      if (!BooleanParser.isEmpty(cachePath)) {
         connection.setProperty("cachemetadata", "true");
         connection.setProperty("cachelocation", cachePath);
      }

      connection.fromTemplate = true;
      DataDaemon daemon = new DataDaemon();
      daemon.attach(connection);
      QueryPreparer processor = new QueryPreparer(connection);
      processor.daemon = daemon;
      connection.open();
      SqlQuery mmQuery = SqlQuery.parse(query);
      processor.prepare(mmQuery);
      Enumeration tables = mmQuery.tableRefs.names.keys();

      // Each table referenced by the query gets its raw script column schema stored in the page
      // state. A failure is reported as a missing table.
      while(tables.hasMoreElements()) {
         String tableName = (String)tables.nextElement();

         try {
            List<ColumnInfo> columns = connection.getColumnSchemaByType(tableName, 1);
            connection.pageState.tableColumns.put(tableName.toLowerCase(), columns);
         } catch (Exception e) {
            throw ErrorFactory.create("GetTableColumns", "The table '{0}' was not found in the metadata database.", new Object[]{tableName});
         }
      }

      return connection.pageState;
   }

   public void setAutoCommit(boolean value) throws Exception {
      Hashtable props = new Hashtable();
      // Each transaction call sends a Verb to sys_transaction as an operation. When that script
      // does not exist, the call does nothing.
      props.put("Verb", "SETAUTOCOMMIT");
      props.put("AutoCommit", value ? "true" : "false");
      this.callSysTransaction("sys_transaction", props, 0, CallType.CALL_OPERATION);
   }

   public boolean getAutoCommit() throws Exception {
      Hashtable props = new Hashtable();
      props.put("Verb", "GETAUTOCOMMIT");
      Vector resultVector = this.callSysTransaction("sys_transaction", props, 0, CallType.CALL_OPERATION);
      // Autocommit is reported as true when the script is missing, returns no rows, or gives no
      // readable value.
      if (resultVector != null && resultVector.size() > 0) {
         ColumnInfo row = (ColumnInfo)resultVector.get(0);
         return BooleanParser.parseBoolean(row.getValue("autocommit"), true);
      } else {
         return true;
      }
   }

   public void setIsolationLevel(int isolationLevel) throws Exception {
      Hashtable props = new Hashtable();
      props.put("Verb", "SETISOLATIONLEVEL");
      // Levels are sent by name, and any other value, such as TRANSACTION_CHAOS, throws an
      // unsupported-feature error.
      switch(isolationLevel) {
      case TRANSACTION_NONE:
      case TRANSACTION_REPEATABLE_READ:
         props.put("IsolationLevel", "REPEATABLE READ");
         break;
      case TRANSACTION_READ_UNCOMMITTED:
         props.put("IsolationLevel", "READ UNCOMMITTED");
         break;
      case TRANSACTION_READ_COMMITTED:
         props.put("IsolationLevel", "READ COMMITTED");
         break;
      case TRANSACTION_SERIALIZABLE:
         props.put("IsolationLevel", "SERIALIZABLE");
         break;
      default:
         throw new ProviderSqlException(ErrorFactory.format("Feature is not supported.", new Object[]{""}));
      }

      this.callSysTransaction("sys_transaction", props, 0, CallType.CALL_OPERATION);
   }

   public void beginTransaction() throws Exception {
      Hashtable props = new Hashtable();
      props.put("Verb", "BEGIN");
      this.callSysTransaction("sys_transaction", props, 0, CallType.CALL_OPERATION);
   }

   public void commitTransaction() throws Exception {
      Hashtable props = new Hashtable();
      props.put("Verb", "COMMIT");
      this.callSysTransaction("sys_transaction", props, 0, CallType.CALL_OPERATION);
   }

   public void rollbackTransaction() throws Exception {
      Hashtable props = new Hashtable();
      props.put("Verb", "ROLLBACK");
      this.callSysTransaction("sys_transaction", props, 0, CallType.CALL_OPERATION);
   }

   private Vector callSysTransaction(String callName, Hashtable props, int callContext, CallType callType) throws Exception {
      String rsdFileName = callName + "." + "rsd";
      // Returns null when the script exists neither on disk nor in the registry, so transaction
      // calls become no-ops.
      if (!BooleanParser.fileExists(BooleanParser.combinePath(this.getDirectory(), rsdFileName)) && !this.getSchemaLoader().hasScript(rsdFileName)) {
         return null;
      } else {
         String path = BooleanParser.combinePath(this.getDirectory(), rsdFileName);
         CompiledScript scriptObject = null;
         if (AppConfig.compiledScripts != null && AppConfig.compiledScripts.containsKey(path)) {
            scriptObject = (CompiledScript)ScriptCache.copy(AppConfig.compiledScripts.get(path));
         }

         if (scriptObject == null) {
            return this.callProcedure(path, props, callContext, callType);
         } else {
            return this.callProcedureObject(scriptObject, props, callContext, callType);
         }
      }
   }
}
