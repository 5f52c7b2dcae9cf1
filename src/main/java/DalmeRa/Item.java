package DalmeRa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A bag of named attributes, each holding one or more values (a value may be null). Names keep
 * the order they were first set in. Besides plain names, reads and writes understand "name#"
 * (every value of name; on a write, one more value) and "name#N" (the N-th value, one-based).
 * "name@attr" is an attribute of its own, as the feed parsers store it. Metadata attributes share
 * the one table with the others. Names match whatever their case (the metadata rows are read by
 * "ISKEY" and written as "IsKey") unless setIgnoreCase(false).
 */
public class Item
{
    private Hashtable<String, Vector<String>> attrs = new Hashtable<String, Vector<String>>();
    private Vector<String> order = new Vector<String>();
    private HashMap<String, String> namespaces = new HashMap<String, String>();
    private boolean ignoreCase = true;

    /**
     * A new item with the attributes of source, each value list copied; the namespaces too when
     * withNamespaces is set. The case rule of source is kept.
     */
    public static Item copy(Item source, boolean withNamespaces)
    {
        Item item = new Item();
        item.ignoreCase = source.ignoreCase;
        String[] names = source.getNames();
        for (int i = 0; i < names.length; i++)
            item.store(names[i], new Vector<String>(source.attrs.get(names[i])));
        if (withNamespaces)
            item.namespaces.putAll(source.namespaces);
        return item;
    }

    public static Item copyOf(Item source, boolean withNamespaces)
    {
        return copy(source, withNamespaces);
    }

    public void setIgnoreCase(boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
    }

    /**
     * The names of the attributes in the order they were first set.
     */
    public String[] getNames()
    {
        List<String> names = new ArrayList<String>();
        for (String name : order)
            if (attrs.containsKey(name))
                names.add(name);
        return names.toArray(new String[0]);
    }

    /**
     * The names matching a pattern such as "other:*" ('*' any run of characters, '?' one).
     */
    public String[] getMatchingNames(String pattern)
    {
        List<String> names = new ArrayList<String>();
        String[] all = getNames();
        for (int i = 0; i < all.length; i++)
            if (ignoreCase ? GlobMatcher.matches(all[i].toLowerCase(), pattern.toLowerCase()) : GlobMatcher.matches(all[i], pattern))
                names.add(all[i]);
        return names.toArray(new String[0]);
    }

    public String getAttr(String name) throws QueryException
    {
        return getAttr(name, false);
    }

    /**
     * The first value the name selects, or null when there is none.
     */
    public String getAttr(String name, boolean asMeta) throws QueryException
    {
        Vector<String> values = select(name);
        return values.size() > 0 ? values.elementAt(0) : null;
    }

    /**
     * The value at a one-based index among those the name selects, or null past the last one.
     */
    public String getAttrIndexed(String name, boolean isMeta, int index) throws QueryException
    {
        if (index < 1)
            throw new QueryException("rsb:item", "Invalid index " + index + " for the attribute " + name + ".");
        Vector<String> values = select(name);
        return index <= values.size() ? values.elementAt(index - 1) : null;
    }

    public int getAttrCount(String name)
    {
        return select(name).size();
    }

    /**
     * 1 when the name has a value that is not null, else 0.
     */
    public int hasAttr(String name, boolean asMeta) throws QueryException
    {
        return getAttr(name, asMeta) == null ? 0 : 1;
    }

    /**
     * The values the name selects, or null when the name is not set.
     */
    public Vector getAttrs(String name, boolean asMeta)
    {
        Vector<String> values = select(name);
        return values.size() > 0 ? values : null;
    }

    /**
     * The values the name selects; an empty vector when the name is not set.
     */
    public Vector getAttrList(String name, boolean asMeta)
    {
        return select(name);
    }

    /**
     * The first value, or null; never throws.
     */
    public String getAttrValue(String name)
    {
        Vector<String> values = select(name);
        return values.size() > 0 ? values.elementAt(0) : null;
    }

    /**
     * Sets the name to the one value. "name#" adds the value after the others, "name#N" replaces
     * the N-th value (N may be one past the last).
     */
    public void setAttr(String name, String value) throws QueryException
    {
        int hash = indexMark(name);
        if (hash < 0)
        {
            Vector<String> values = new Vector<String>();
            values.add(value);
            store(name, values);
        }
        else if (hash == name.length() - 1)
            appendAttr(name.substring(0, hash), value);
        else
            setAttr(name.substring(0, hash), value, Integer.parseInt(name.substring(hash + 1)));
    }

    /**
     * Replaces the value at a one-based index; index count + 1 adds one.
     */
    public void setAttr(String name, String value, int index) throws QueryException
    {
        String key = findKey(name);
        Vector<String> values = key == null ? new Vector<String>() : attrs.get(key);
        if (index < 1 || index > values.size() + 1)
            throw new QueryException("rsb:item", "Invalid index " + index + " for the attribute " + name + ".");
        if (index > values.size())
            values.add(value);
        else
            values.set(index - 1, value);
        if (key == null)
            store(name, values);
    }

    /**
     * Adds a value after those the exact name has.
     */
    public void appendAttr(String name, String value) throws QueryException
    {
        String key = findKey(name);
        if (key == null)
        {
            Vector<String> values = new Vector<String>();
            values.add(value);
            store(name, values);
        }
        else
            attrs.get(key).add(value);
    }

    /**
     * Adds a value like appendAttr; an item that refuses it (TempItem) is left as it is.
     */
    public void addAttr(String name, String value)
    {
        try
        {
            appendAttr(name, value);
        }
        catch (QueryException e)
        {
        }
    }

    /**
     * Adds a value under the exact name, reading no "#" in it; repeated elements of a feed entry
     * become one attribute with several values.
     */
    public void putAttr(String name, String value) throws QueryException
    {
        appendAttr(name, value);
    }

    /**
     * Sets every value of the name; a null vector removes it.
     */
    public void setAttrs(String name, Vector values)
    {
        String key = findKey(name);
        if (key != null)
            attrs.remove(key);
        if (values != null)
            store(name, new Vector<String>(values));
    }

    public void setAttrQuietly(String attName, String attValue)
    {
        try
        {
            setAttr(attName, attValue);
        }
        catch (Exception e)
        {
        }
    }

    public void setAttribute(String name, String value)
    {
        setAttrQuietly(name, value);
    }

    public boolean trySetAttr(String name, String value)
    {
        try
        {
            setAttr(name, value);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Removes the name, or every name a pattern with "*" matches ("*" clears the item).
     */
    public void clearAttr(String name) throws QueryException
    {
        if (name.indexOf('*') > -1)
        {
            String[] names = getMatchingNames(name);
            for (int i = 0; i < names.length; i++)
                attrs.remove(names[i]);
        }
        else
        {
            String key = findKey(name);
            if (key != null)
                attrs.remove(key);
        }
        order.retainAll(attrs.keySet());
    }

    public void clearAttrs(String pattern) throws QueryException
    {
        clearAttr(pattern);
    }

    /**
     * Copies the attributes of item into this one, replacing the values of the names both have;
     * with startFromScratch the attributes this item had are removed first.
     */
    public void copyFrom(Item item, boolean startFromScratch) throws QueryException
    {
        if (startFromScratch)
        {
            attrs.clear();
            order.clear();
        }
        String[] names = item.getNames();
        for (int i = 0; i < names.length; i++)
            setAttrs(names[i], item.attrs.get(names[i]));
    }

    /**
     * The live table of attribute names to their value vectors.
     */
    public Hashtable getAttrTable()
    {
        return attrs;
    }

    public void addNamespace(String alias, String namespace)
    {
        namespaces.put(alias, namespace);
    }

    /**
     * Records the namespace unless the alias already has one.
     */
    public void registerNamespace(String alias, String namespace)
    {
        if (!namespaces.containsKey(alias))
            namespaces.put(alias, namespace);
    }

    /**
     * The values a name selects: all of them, or the one "name#N" points at. A copy.
     */
    private Vector<String> select(String name)
    {
        Vector<String> result = new Vector<String>();
        String key = findKey(name);
        if (key != null)
        {
            result.addAll(attrs.get(key));
            return result;
        }
        int hash = indexMark(name);
        if (hash < 0)
            return result;
        key = findKey(name.substring(0, hash));
        if (key == null)
            return result;
        Vector<String> values = attrs.get(key);
        if (hash == name.length() - 1)
            result.addAll(values);
        else
        {
            int index = Integer.parseInt(name.substring(hash + 1));
            if (index >= 1 && index <= values.size())
                result.add(values.elementAt(index - 1));
        }
        return result;
    }

    /**
     * The position of the "#" of a "name#" or "name#N" suffix, or -1.
     */
    private static int indexMark(String name)
    {
        int hash = name.lastIndexOf('#');
        if (hash < 1)
            return -1;
        for (int i = hash + 1; i < name.length(); i++)
            if (!Character.isDigit(name.charAt(i)))
                return -1;
        return hash;
    }

    private String findKey(String name)
    {
        if (attrs.containsKey(name))
            return name;
        if (ignoreCase)
            for (Enumeration<String> e = attrs.keys(); e.hasMoreElements(); )
            {
                String key = e.nextElement();
                if (key.equalsIgnoreCase(name))
                    return key;
            }
        return null;
    }

    private void store(String name, Vector<String> values)
    {
        String key = findKey(name);
        if (key != null)
            name = key;
        attrs.put(name, values);
        if (!order.contains(name))
            order.add(name);
    }
}
