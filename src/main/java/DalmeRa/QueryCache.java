package DalmeRa;

import java.util.Hashtable;
import java.util.List;

/**
 * Query results kept by query text, one cache shared by every connection with the same cache key.
 */
public class QueryCache {
   private static Hashtable<String, QueryCache> caches = new Hashtable();
   private Hashtable<String, List<ColumnInfo>> results = new Hashtable();

   public static QueryCache get(String cacheKey) {
      return caches.get(cacheKey);
   }

   public static synchronized QueryCache create(String cacheKey) {
      QueryCache cache = caches.get(cacheKey);
      if (cache == null) {
         cache = new QueryCache();
         caches.put(cacheKey, cache);
      }

      return cache;
   }
}
