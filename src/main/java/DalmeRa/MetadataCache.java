/*
 * Keeps three separate name-keyed tables for tables, views and column lists, each value stored
 * with the time it was put, in milliseconds. All three getters share read, which gives null for a
 * missing or stale entry but leaves the entry in place. Only expire removes entries, so stale ones
 * stay until it runs. Freshness is judged by each call's seconds argument, so one entry can be
 * fresh for one caller and stale for another.
 */
package DalmeRa;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Table, view and column metadata of one cache key, each entry stamped with the time it was put.
 * A read passes over an entry older than the seconds it is given.
 */
public class MetadataCache {
   /**
    * Each value is {object, Long millis}; isExpired casts slot 1 to Long, so entries must come in
    * through the put methods.
    */
   private Hashtable<String, Object[]> tables = new Hashtable();
   private Hashtable<String, Object[]> views = new Hashtable();
   private Hashtable<String, Object[]> columns = new Hashtable();

   public List<ColumnInfo> getColumns(String tableName, int seconds) {
      return (List<ColumnInfo>)read(this.columns, tableName, seconds);
   }

   public ColumnInfo getTable(String tableName, int seconds) {
      return (ColumnInfo)read(this.tables, tableName, seconds);
   }

   public ColumnInfo getView(String viewName, int seconds) {
      return (ColumnInfo)read(this.views, viewName, seconds);
   }

   public void putColumns(String tableName, List<ColumnInfo> value) {
      this.columns.put(tableName, new Object[]{value, System.currentTimeMillis()});
   }

   public void putTable(String tableName, ColumnInfo value) {
      this.tables.put(tableName, new Object[]{value, System.currentTimeMillis()});
   }

   public void putView(String viewName, ColumnInfo value) {
      this.views.put(viewName, new Object[]{value, System.currentTimeMillis()});
   }

   /**
    * Drops every entry older than the given number of seconds.
    */
   public void expire(int seconds) {
      // Grouping the three tables lets one loop sweep them all.
      Hashtable[] all = new Hashtable[]{this.tables, this.views, this.columns};

      for(int i = 0; i < all.length; ++i) {
         Iterator<Map.Entry<String, Object[]>> it = all[i].entrySet().iterator();

         while(it.hasNext()) {
            if (isExpired(it.next().getValue(), seconds)) {
               // Removing through the iterator rather than the table avoids a
               // ConcurrentModificationException during the sweep.
               it.remove();
            }
         }
      }
   }

   public String dump() {
      StringBuffer sb = new StringBuffer();
      sb.append("\n  Tables: ").append(this.tables.keySet());
      sb.append("\n  Views: ").append(this.views.keySet());
      sb.append("\n  Columns: ").append(this.columns.keySet()).append("\n");
      return sb.toString();
   }

   private static Object read(Hashtable<String, Object[]> entries, String name, int seconds) {
      Object[] entry = entries.get(name);
      // A missing name and a stale one both give null, so callers can't tell them apart.
      return entry == null || isExpired(entry, seconds) ? null : entry[0];
   }

   private static boolean isExpired(Object[] entry, int seconds) {
      // With seconds 60 the limit is 60000 ms: an entry put 60001 ms ago is expired, one put
      // exactly 60000 ms ago is not; the 1000L keeps the product in long.
      return System.currentTimeMillis() - (Long)entry[1] > seconds * 1000L;
   }
}
