package DalmeRa;

/**
 * The kind of database behind the cache connection, from the cachedbtype property.
 */
public enum CacheDbType {
   Generic, MySQL, SQLServer, Derby, Oracle, PostgreSQL
}
