package DalmeRa;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An item that stores nothing: getAttr and setAttr always throw in this class, so every helper
 * built on them reports absence or failure.
 */
class TempItem extends Item
{
    /**
     * Public and included in every error message.
     */
    public String itemName = "_dyntemp";

    public void copyFrom(Item item, boolean startFromScratch) throws QueryException
    {
        throw new QueryException("rsb:item", "CopyFrom operation is not supported by "
                + itemName);
    }
    /**
     * Get a particular attribute value that corresponds to the specified index.
     * Only index 1 is supported.
     * @param name The name of the attribute
     * @param isMeta Set to true if this attribute is a metadata attribute
     * @param index Set the position of the attribute (one-based)
     * @return The attribute value at that location.
     * @throws QueryException Indicates an error occurred that prevented
     * the attribute value from being read.
     */    
    @Override
    public String getAttrIndexed(String name,
        boolean isMeta, int index) throws QueryException
    {
        // Only index 1 is accepted, and it forwards to getAttr, which throws in this class.
        if(index == 1)
            return getAttr(name, isMeta);
        
        throw new QueryException("rsb:item", "Invalid index, there is only a single value for the attribute " + name + " in item " + itemName);
    }    

    /**
     * Identify whether this name-value pair is set on the item
     */
    @Override
    public int hasAttr(String name, boolean asMeta)
        throws QueryException
    {
        int result = 1;
        // getAttr throws in this class, so this propagates the exception rather than returning 0.
        String value = getAttr(name, asMeta);
        if( value == null )
        {
            result = 0;
        }
        return result;
    }

    /**
     * Get the value associated with a particular attribute
     */
    @Override
    public String getAttr(String name, boolean asMeta)
        throws QueryException
    {
        throw new QueryException("rsb:item", "getAttr operation is not supported by "
            + itemName);
    }

    /**
     * This method will retrieve the values of the specified attribute.
     * @param name Then name of the attribute to return values from
     * @param asMeta Attributes can be returned as metadata by setting this value
     * to true.
     * @return This method will return the attributes immediate
     * value as a vector. If the value is not set, then this method will return null.
     */
    @Override
    public Vector getAttrs(String name, boolean asMeta)
    {
        Vector values = new Vector();
        String attr = null;
        
        // The exception from getAttr is swallowed, so this returns null instead of a one-element
        // vector.
        try
        {
            attr = getAttr(name, asMeta);
        }
        catch(Exception e)
        {
            //not used
        }
        
        if(attr != null)
            values.add(attr);
        else
            values = null;
            
        return values;
    }

    /**
     * Sets the first of the given values on the specified attribute.
     * Errors are ignored.
     * @param name Then name of the attribute to set values for
     * @param values A <code>Vector</code> containing the values.
     */
    @Override
    public void setAttrs(String name, Vector values) 
    {
        // Only the first value is used; null or empty vectors are ignored and the setAttr failure
        // is swallowed.
        if(values != null && values.size() > 0)
        {
            try 
            {
                setAttr(name, (String)values.elementAt(0));
            }
            catch(Exception e)
            {
                //not used
            }
        }
    }
    
    /**
     * Sets the name-value pair, ignoring any error.
     * @param attName
     * @param attValue
     */
    @Override
    public void setAttrQuietly(String attName, String attValue)
    {
        try
        {
            setAttr(attName, attValue);
        }
        catch(Exception e)
        {
            //not used
        }
    }    

    /**
     * Returns an empty list of values.
     * @param name Then name of the attribute to return values from
     * @param asMeta Attributes can be returned as metadata by setting this value
     * to true.
     * @return An empty vector.
     */
    @Override
    public Vector getAttrList(String name, boolean asMeta)
    {
        return new Vector();
    }

    /**
     * Namespaces are not recorded.
     */
    @Override
    public void addNamespace(String alias, String namespace)
    {
    }

    @Override
    public void registerNamespace(String alias, String namespace) 
    {

    }

    /**
     * Set the value of an attribute of this item.
     * @param name The name of the attribute to set on this item.
     * @param value The value to set the attribute to.
     * @return true if the attribute was set.
     */
    @Override
    public boolean trySetAttr(String name, String value)
    {
        boolean set = false;
        try
        {
            // setAttr always throws in this class, so this returns false.
            setAttr(name, value);
            set=true;
        }
        catch(Exception e)
        {
            //not used
        }
        
        return set;
    }

    @Override
    public void setAttr(String name, String value)
        throws QueryException
    {
        throw new QueryException("rsb:item", "setAttr operation is not supported by "
            + itemName);
    }
    
    public void appendAttr(String name, String value)
        throws QueryException
    {
        throw new QueryException("rsb:item", "AppendAttr operation is not supported by "
            + itemName);
    }
    
    /**
     * Always null, since no value is stored.
     */
    public String getAttrValue(String name)
    {
        return null;
    }

    public void clearAttr(String name) 
        throws QueryException
    {
        throw new QueryException("rsb:item", "ClearAttr operation is not supported by "
            + itemName);
    }
    
    public Hashtable getAttrTable()
    {
        // A new empty table on each call; changes to it are not kept.
        return new Hashtable();
    }
}
