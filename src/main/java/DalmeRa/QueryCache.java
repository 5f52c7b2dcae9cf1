package DalmeRa;

import java.util.Hashtable;

/**
 * The query cache of one cache key, shared by every connection with the same settings.
 */
public class QueryCache {
   private static Hashtable<String, QueryCache> caches = new Hashtable();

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
