package DalmeRa;

/**
 * The row over an Item: reads and writes go to the item. A row is editable unless made otherwise
 * (writes on a row that is not fail); it is updatable when an operation may fill it as its output
 * row (ProcedureCaller checks this), which a new row is not.
 */
public class RowImpl extends ColumnInfo
{
    private Item item;
    private boolean editable = true;
    private boolean updatable = false;

    public RowImpl(Item item)
    {
        this.item = item;
    }

    public RowImpl(Item item, boolean editable)
    {
        this.item = item;
        this.editable = editable;
    }

    public Item getItem()
    {
        return item;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public void setUpdatable(boolean updatable)
    {
        this.updatable = updatable;
    }

    public boolean isUpdatable()
    {
        return updatable;
    }

    /**
     * Whether names match whatever their case; the setting belongs to the item, so every row over
     * it shares it.
     */
    public void setIgnoreCase(boolean ignoreCase)
    {
        item.setIgnoreCase(ignoreCase);
    }

    @Override
    public String getValue(String name) throws QueryException
    {
        return item.getAttr(name);
    }

    @Override
    public void setValue(String name, String value) throws QueryException
    {
        checkEditable();
        item.setAttr(name, value);
    }

    @Override
    public int getCount(String name)
    {
        return item.getAttrCount(name);
    }

    @Override
    public String getIndexedValue(String name, int index) throws QueryException
    {
        return item.getAttrIndexed(name, false, index + 1);
    }

    @Override
    public String[] getNames()
    {
        return item.getNames();
    }

    @Override
    public String[] getMatchingNames(String pattern)
    {
        return item.getMatchingNames(pattern);
    }

    public String getAttr(String name) throws QueryException
    {
        return getValue(name);
    }

    /**
     * The value at a one-based index, as Item counts.
     */
    public String getAttr(String name, int index) throws QueryException
    {
        return item.getAttrIndexed(name, false, index);
    }

    public int getAttrCount(String name)
    {
        return getCount(name);
    }

    public void setAttr(String name, String value) throws QueryException
    {
        setValue(name, value);
    }

    /**
     * Replaces the value at a one-based index.
     */
    public void setAttr(String name, String value, int index) throws QueryException
    {
        checkEditable();
        item.setAttr(name, value, index);
    }

    /**
     * Adds a value under the exact name.
     */
    public void putAttr(String name, String value) throws QueryException
    {
        checkEditable();
        item.putAttr(name, value);
    }

    /**
     * Removes the name, or the names a pattern such as "*" matches.
     */
    public void removeAttr(String name) throws QueryException
    {
        checkEditable();
        item.clearAttr(name);
    }

    /**
     * Copies the values of the other row into this one.
     */
    public void copyFrom(RowImpl row) throws QueryException
    {
        checkEditable();
        item.copyFrom(row.getItem(), false);
    }

    private void checkEditable() throws QueryException
    {
        if (!editable)
            throw new QueryException("rsb:item", "The row is read-only.");
    }
}
