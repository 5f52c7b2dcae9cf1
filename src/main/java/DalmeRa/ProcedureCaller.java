package DalmeRa;

import java.util.Vector;

/**
 * Gives access to service calls and to the input, output and
 * secondary items of a <code>Context</code>.
 *
 */
public class ProcedureCaller implements Caller
{
    /**
     * The result holder.
     */
    private ResultHolder resultHolder = null;

    /**
     * The context for this caller.
     */
    private Context context = null;
    
    /**
     * The secondary data item.
     */
    private RowImpl secondaryItem = null;
    
    /**
     * The output data item.
     */
    private RowImpl outputItem = null;
    
    /**
     * The input data item.
     */
    private RowImpl inputItem = null;
    private static final String NO_OPERATION_MSG = "The operation must be specified.";
    
    /**
     * Constructor
     * @param context The <code>Context</code> object used to interact with the current services operation.
     */
    public ProcedureCaller(Context context)
    {
        this.context = context;
        
        // Each item is wrapped only if the context has one; otherwise the field stays null and
        // methods using it throw NullPointerException.
        Item in = context.getInputItem();
        if (in != null)
        {
            inputItem = new RowImpl(in);
            // Input and output rows are made updatable so they pass the output-row check in call;
            // the secondary row is not marked.
            inputItem.setUpdatable(true);
        }
        
        Item secondary = context.getSecondaryItem();
        
        if (secondary != null)
        {
            secondaryItem = new RowImpl(secondary);
        }
        
        Item out = context.getOutputItem();
        if (out != null)
        {
            outputItem = new RowImpl(out);
            outputItem.setUpdatable(true);
        }
        
        resultHolder = context.getResultHolder();
    }
    
    /**
     * Constructor
     * @param context The <code>Context</code> object
     * @param secondary The secondary input row
     * @param input The input row
     * @param output The output row
     * @param rh The <code>ResultHolder</code>
     */
    public ProcedureCaller (Context context, RowImpl secondary, RowImpl input, RowImpl output, ResultHolder rh)
    {
        this.context = context;
        
        inputItem = input;
        // input and output are dereferenced, so both must be non-null; secondary may be null.
        inputItem.setUpdatable(true);
        
        secondaryItem = secondary;
        
        outputItem = output;
        outputItem.setUpdatable(true);
        
        resultHolder = rh;
        
    }    
    
    /**
     * Sets the value of an input attribute.
     * @param attributeName The name of an attribute.
     * @param attributeValue The value to assign to the attribute.
     * @exception QueryException Indicates an error setting an attribute.
     */
    public void setInputAttr (String attributeName, String attributeValue)
        throws QueryException
    {
        inputItem.setAttr(attributeName, attributeValue);
    }
    
    /**
     * Calls a service routine.
     * @param operName An operation name.
     * @exception QueryException Indicates an error calling a service.
     */
    public void call(String operName) 
        throws QueryException 
    {
        if (operName == null)
            throw new QueryException("rsb:call", "The operation must be specified.");
            
        // The nulls fill the input, listener, output and auxiliary slots used by the other
        // overloads.
        context.call(operName, null, null, null, null);
    }

    public void call(Operation oper) 
        throws QueryException 
    {
        if (oper == null)
            throw new QueryException("rsb:call", "The operation must be specified.");
            
        context.call(oper, null, null, null, null);        
    }

    /**
     * Calls a service routine asynchronously without an input.
     * @param operName
     * @exception QueryException Indicates an error calling a service.
     */
    public void callAsync(String operName) 
        throws QueryException 
    {        
       // Runs with no input item.
       callAsync (operName, null);
    }

    /**
     * Calls a service routine without a result set.
     * @param oper An operation.
     * @param inputRow An input row.
     * @exception QueryException Indicates an error calling a service.
     */
    public void call(Operation oper, ColumnInfo inputRow) 
        throws QueryException 
    {
        call (null, oper, inputRow);
    }
    
    /**
     * Calls a service routine without a result set.
     * @param operName An operation name.
     * @param inputRow An input row.
     * @exception QueryException Indicates an error calling a service.
     */
    public void call(String operName, ColumnInfo inputRow) 
        throws QueryException 
    {        
        call(operName, null, inputRow);
    }

    public void call(String operName, Operation oper, ColumnInfo inputRow) 
        throws QueryException
    {
        Item input = null;
        
        if (operName == null && oper == null)
            throw new QueryException("rsb:call", "The operation must be specified.");        
        
        // A missing input row becomes an empty item, so the service always receives an input.
        if (inputRow == null) inputRow = new RowImpl(new Item());
            
        // Only RowImpl rows carry an Item; other ColumnInfo implementations are rejected.
        if (inputRow instanceof RowImpl)
            input = ((RowImpl)inputRow).getItem();
        else
            throw new QueryException("rsb:call", "The input item used with the call is not a valid Examplesoft item.");        
            
        
        // When both are given, the name takes precedence over the operation object.
        if (operName != null)
        {
            context.call(operName, input, null, null, null);
        }   
        else
        {
            context.call(oper, input, null, null, null);
        }         
    }
    
    public void callAsync(String operName, ColumnInfo inputRow) 
        throws QueryException 
    {
        if (operName == null)
            throw new QueryException("rsb:callasync", "The operation must be specified.");            
            
        Item input = null;
        // Unlike call, a null input is passed on as null, and a non-RowImpl row fails with
        // ClassCastException rather than QueryException.
        if (inputRow != null)     
            input = ((RowImpl)inputRow).getItem();
            
        context.callAsync(operName, input);
    }

    /**
     * Calls a service routine with a response listener called when the result is completed.
     * @param operName An operation name.
     * @param inputRow An input row.
     * @param listener The methods will be called as the result is returned.
     * @exception QueryException Indicates an error calling a service.
     */
    public void call(String operName, ColumnInfo inputRow, Listener listener)
    throws QueryException 
    {
      call(operName, null, inputRow, listener);
    }

    /**
     * Calls a service routine with a response listener called when the result is completed.
     * @param operName An operation name, or null to use the operation object.
     * @param operObj An operation object.
     * @param inputRow An input row.
     * @param listener The methods will be called as the result is returned.
     * @exception QueryException Indicates an error calling a service.
     */
    public void call(String operName, Operation operObj, ColumnInfo inputRow, 
                     Listener listener)
    throws QueryException 
    {
        Item input = null;
        ListenerDelegator listenerDelegator = null;
        
        if (operName == null && operObj == null)
            throw new QueryException("rsb:call", "The operation must be specified.");                
            
        if (inputRow == null) inputRow = new RowImpl(new Item());
                
        if (inputRow instanceof RowImpl)
            input = ((RowImpl)inputRow).getItem();
        else
            throw new QueryException("rsb:call", "The input item used with the call is not a valid Examplesoft item.");        
        
        // The listener is always wrapped, even when null.
        listenerDelegator = new ListenerDelegator(listener);
        if (operName != null) {
            context.call(operName, input, listenerDelegator, null, null);
        }
        else {            
            context.call(operObj, input, listenerDelegator, null, null);
        }
        
    }    
   
    public void call(Operation operObj, ColumnInfo inputRow, 
                     Listener listener)
    throws QueryException 
    {
      call(null, operObj, inputRow, listener);
    }
    
    /**
     * Not implemented; always throws.
     * @param operName
     * @param inputRow
     * @param listener
     * @exception QueryException Always thrown.
     */
    public void callAsync(String operName, ColumnInfo inputRow, 
                     Listener listener)
    throws QueryException 
    {
        // Always throws, with an empty error code.
        throw new QueryException("", "Not implemented.");                
    }

    /**
     * Calls a service routine with a response listener called when the result is completed.
     * @param operName An operation name.
     * @param inputRow An input row.
     * @param listener The methods will be called as the result is returned.
     * @param outputRow This row can be updated with all return attributes.
     * @exception QueryException Indicates an error calling a service.
     **/
    public void call(String operName, ColumnInfo inputRow, Listener listener,
                ColumnInfo outputRow) throws QueryException
    {
      call(operName, null, inputRow, listener, outputRow);   
    }
    
    public void call(Operation operObj, ColumnInfo inputRow, Listener listener,
        ColumnInfo outputRow) throws QueryException
    {
        call(null, operObj, inputRow, listener, outputRow);
    }

public void call(String operName, Operation operObj, ColumnInfo inputRow, Listener listener,
                ColumnInfo outputRow) throws QueryException
    {
        Item input = null;
        Item output = null;
        ListenerDelegator listenerDelegator = null;
        
        if (operName == null && operObj == null)
            throw new QueryException("rsb:call", "The operation must be specified.");                
                    
        if (inputRow == null) inputRow = new RowImpl(new Item());
        // A default output row is made updatable so the check below passes; a caller-supplied row
        // must already be updatable.
        if (outputRow == null) 
        {
            outputRow = new RowImpl(new Item());
            ((RowImpl)outputRow).setUpdatable(true);
        }
                
        if (inputRow instanceof RowImpl)
        {
            input = ((RowImpl)inputRow).getItem();
            if (outputRow instanceof RowImpl)
            {
                output = ((RowImpl)outputRow).getItem();
                
                if (!((RowImpl)outputRow).isUpdatable())
                    throw new QueryException("rsb:call", "Input item cannot be used as an output item for another operation.");    
                    
                listenerDelegator = new ListenerDelegator(listener);
                
                if (operName != null) {                
                    context.call(operName, input, listenerDelegator, output, null);
                } else {                
                    context.call(operObj, input, listenerDelegator, output, null);
                }                
            }
            else
            {
                // Also raised when the output row is not a RowImpl, with the same message.
                throw new QueryException("rsb:call", "The input item used with the call is not a valid Examplesoft item.");
            }
        }
        else
        {
            throw new QueryException("rsb:call", "The input item used with the call is not a valid Examplesoft item.");        
        }
        
    } 
    
    public void callAsync(String operName, ColumnInfo inputRow, Listener listener,
                ColumnInfo outputRow) throws QueryException
    {
         throw new QueryException("", "Not implemented.");                
    }

    /**
     * Calls a service routine with a response listener called when the result is completed.
     * @param operName An operation name.
     * @param inputRow An input row.
     * @param listener The methods will be called as the result is returned.
     * @param outputRow This row can be updated with all return attributes.
     * @param auxRow An auxiliary output row.
     * @exception QueryException Indicates an error calling a service.
     **/

    public void call(String operName, ColumnInfo inputRow, Listener listener,
                ColumnInfo outputRow, ColumnInfo auxRow) throws QueryException
    {
      call(operName, null, inputRow, listener, outputRow, auxRow);     
    }
    
    public void call(Operation operObj, ColumnInfo inputRow, Listener listener,
                ColumnInfo outputRow, ColumnInfo auxRow) throws QueryException
    {
      call(null, operObj, inputRow, listener, outputRow, auxRow);     
    }
    
public void call(String operName, Operation operObj, ColumnInfo inputRow, Listener listener,
                ColumnInfo outputRow, ColumnInfo auxRow) throws QueryException
    {
        Item input = null;
        Item output = null;
        Item aux = null;
        ListenerDelegator listenerDelegator = null;
        
        if (operName == null && operObj == null)
            throw new QueryException("rsb:call", "The operation must be specified.");                
        
        if (inputRow == null) inputRow = new RowImpl(new Item());
        if (outputRow == null) 
        {
            outputRow = new RowImpl(new Item());
            ((RowImpl)outputRow).setUpdatable(true);
        }
        // The auxiliary row follows the same rules as the output row.
        if (auxRow == null) 
        {
            auxRow = new RowImpl(new Item());
            ((RowImpl)auxRow).setUpdatable(true);
        }        
                
        if (inputRow instanceof RowImpl)
        {
            input = ((RowImpl)inputRow).getItem();
            
            if (outputRow instanceof RowImpl)
            {
                output = ((RowImpl)outputRow).getItem();
                
                // Both rows must be RowImpl before the updatable checks run.
                if (auxRow instanceof RowImpl)
                {
                    aux = ((RowImpl)auxRow).getItem();
                }
                else
                {
                    throw new QueryException("rsb:call", "The input item used with the call is not a valid Examplesoft item.");
                }    
                
                if (!((RowImpl)outputRow).isUpdatable())
                    throw new QueryException("rsb:call", "Input item cannot be used as an output item for another operation.");                
                    
                if (!((RowImpl)auxRow).isUpdatable())
                    throw new QueryException("rsb:call", "Input item cannot be used as an output item for another operation.");                    
                    
                listenerDelegator = new ListenerDelegator(listener);
                if (operName != null) 
                {                
                    context.call(operName, input, listenerDelegator, output, aux);
                } 
                else 
                {                
                    context.call(operObj, input, listenerDelegator, output, aux);
                }                
            }
            else
            {
                throw new QueryException("rsb:call", "The input item used with the call is not a valid Examplesoft item.");
            }
        }
        else
        {
            throw new QueryException("rsb:call", "The input item used with the call is not a valid Examplesoft item.");        
        }
        
    }

    public void callAsync(String operName, ColumnInfo inputRow, Listener listener,
                ColumnInfo outputRow, ColumnInfo auxRow) throws QueryException
    {
        throw new QueryException("", "Not implemented.");                
    }

    /**
     * Removes an attribute from the input.
     * @param attributeName The name of an attribute.
     * @exception QueryException Indicates that the attribute could not be removed.
     */
    public void removeInputAttr (String attributeName)
        throws QueryException
    {
        inputItem.removeAttr(attributeName);
    }
    
    /**
     * Get a new empty row, flagged as available for update.
     * @return The created row.
     */
    public ColumnInfo newItem()
    {
        RowImpl toReturn = new RowImpl(new Item());
        // Updatable so the row can serve as an output row for call.
        toReturn.setUpdatable(true);
        
        return toReturn;
    }
    
    /**
     * Get a new empty row, flagged as available for update.
     * The non-null given rows are collected but their values are not copied.
     * @param rowsToCopy The rows to copy. Null values are skipped.
     * @return The new row.
     * @exception QueryException Indicates an error in creating the row.
     */
    public ColumnInfo newItem(ColumnInfo[] rowsToCopy)
        throws QueryException
    {   
        RowImpl row = null;
        
        Item base = new Item();
        if (rowsToCopy != null)
        {
            Vector items = new Vector();
            for (int i = 0; i < rowsToCopy.length; i++)
            {
                if (rowsToCopy[i] != null)
                {
                    items.add(rowsToCopy[i]);
                }
            }                
        }                
        
        row = new RowImpl(base);
        row.setUpdatable(true);        
        
        return row;
    }

    /**
     * This function returns the context object for this class.
     */
    public Context getContext()
    {
        return context;
    }
    
    /**
     * Calls a service routine and returns its result rows.
     * The first result row is copied into the output item.
     * @param operName An operation name.
     * @param inputRow An input row.
     * @exception QueryException Indicates an error calling a service.
     */
    public ColumnInfo[] callForResults (String operName, ColumnInfo inputRow)
        throws QueryException
    {
        // The current script is read from the top of the script stack without removing it.
        ServiceCall cr = new ServiceCall(context, (String)context.scriptStack.peek(), operName);
        return invoke(cr, inputRow);
    }
    
    /**
     * Gets the value of an attribute in the secondary data item.
     * @param attributeName The name of an attribute.
     * @return The value of the attribute.
     * @exception QueryException Indicates an error getting an attribute.
     */
    public String getSecondaryAttr(String attributeName)
        throws QueryException
    {
        // Throws NullPointerException when the context had no secondary item.
        return secondaryItem.getAttr(attributeName);
    }
    
    /**
     * Gets the value of an attribute at the specified index in the secondary data item.
     * @param attributeName The name of an attribute.
     * @param index A one-based index of a metadata attribute.
     * @return The value of the attribute.
     * @exception QueryException Indicates an error getting an attribute.
     */
    public String getSecondaryAttr(String attributeName, int index)
        throws QueryException
    {
        return secondaryItem.getAttr(attributeName, index);
    }
    
    /**
     * Gets the number of values of an attribute in the secondary data item.
     * @param attributeName The name of an attribute.
     * @return The number of values.
     * @exception QueryException Indicates an error getting an attribute.
     */
    public int getSecondaryAttrCount(String attributeName)
        throws QueryException
    {
        return secondaryItem.getAttrCount(attributeName);
    }


    /**
     * This method will get the secondary row from this caller.
     * @return The secondary row contained in this caller.
     */
    public ColumnInfo getSecondaryItem()
    {
        return secondaryItem;
    }
    
    /**
     * This method will get the output row from this caller.
     * @return The output row contained in this caller.
     */     
    public ColumnInfo getOutputItem()
    {
        return outputItem;
    }
    
    /**
     * This method will get the input row from this caller.
     * @return The input row contained in this caller.
     */      
    public ColumnInfo getInputItem()
    {
        return inputItem;
    }
    
    /**
     * This method will resolve all of the parameters in a string to
     * their values in the context.
     * @param val The string to resolve.
     * @return The resolved string replacing symbols with parameter values,
     * or null if the string is null.
     * @exception QueryException Indicates an error resolving the string.
     */
    public String resolve(String val)
        throws QueryException
    {
        if (val == null)
            return null;
            
        return Resolver.resolve(context, val);
    }

    /**
     * Saves the current input row into the result holder and
     * clears the input attributes afterwards.
     */
    public void save()
        throws QueryException
    {
        try
        {
            Item it = inputItem.getItem();
            // With copyItems set, a copy is saved, so clearing the input afterwards cannot change
            // the stored result; otherwise the same Item is passed to addResult and then cleared.
            if (context.options.copyItems)
            {
                it = Item.copyOf(it, true);
            }
            
            resultHolder.addResult(context, it);
        }
        finally
        {
            // Runs even when addResult fails, so the input row is emptied after every save
            // attempt.
            removeInputAttr("*");
        }
    }
    
    /**
     * Sets the title and description of the input row and saves it.
     */
    public void setResultTitle (String title, String description)
        throws QueryException
    {
        // Both attributes are set just before save, which then clears them along with everything
        // else.
        inputItem.putAttr("rss:title", title);
        inputItem.putAttr("rss:description", description);
        save();
    }
    
    /**
     * Sets an input attribute directly on the input row.
     */
    public void setInputAttrDirect(String name, String val)
        throws QueryException
    {
        inputItem.putAttr(name, val);        
    }
    
    public void setInputAttr(String name, String val, int index)
        throws QueryException
    {
        inputItem.setAttr(name, val, index);        
    }
    
    public Object getGlobal(String name)
    {
        return context.getGlobal(name);
    }
    
    /**
     * Call the internal service routine
     */
    public ColumnInfo[] callForResults(Operation oper, ColumnInfo inputRow) 
        throws QueryException 
    {
        ServiceCall cr = new ServiceCall(context, (String)context.scriptStack.peek(), oper);
        
        return invoke(cr, inputRow);
    }    
    
    /**
     * Runs the given call with the optional input row and returns
     * the result rows after the first one.
     */
    private ColumnInfo[] invoke(ServiceCall cr, ColumnInfo inputRow) 
        throws QueryException 
    {
        ColumnInfo[] output = new ColumnInfo[0];
        boolean pushed = false;
        // Buffered mode keeps the results so they can be read back after execute.
        cr.mode = ServiceCall.MODE_BUFFERED;
        try
        {
            // A given input row is pushed for the call and popped in finally, keeping the input
            // stack balanced even when execute throws.
            if (inputRow != null)
            {
                cr.hasInput = true;
                context.pushInput(((RowImpl)inputRow).getItem());
                pushed = true;
            }
            else
            {
                cr.hasInput = false;
            }
            
            cr.execute(context);

            java.util.Vector container = cr.getResults();
            
            // With no results, nothing is copied into the output item and an empty array is
            // returned.
            if (container == null || container.size() < 1)
                return output;    
                
            // The first result fills the output item and the rest are returned. Example: 3 results
            // fill the output item from result 0 and return 2 rows.
            outputItem.copyFrom(new RowImpl((Item)container.get(0)));
            output = new ColumnInfo[container.size() - 1];
            
            for (int i = 1; i < container.size(); i++)
            {
                output[i - 1] = new RowImpl((Item)container.elementAt(i));
            }
        }
        finally
        {
            if (pushed)
                context.popInput();
        }
        
        return output;
    }    

    public String getInput(String name) throws DataException
    {
        return inputItem.getAttr(name);
    }

    public String getParam(String name) throws DataException
    {
        return getInput(name);
    }

    public DataRow getOutput()
    {
        return outputItem;
    }

    public void setOutput(String name, String value) throws DataException
    {
        outputItem.setAttr(name, value);
    }

    public void pushOutput() throws DataException
    {
        resultHolder.addResult(context, Item.copyOf(outputItem.getItem(), true));
        outputItem.removeAttr("*");
    }

    public void pushItem() throws DataException
    {
        pushOutput();
    }

    public DataRow getRow()
    {
        return inputItem;
    }

    public void setValue(String name, String value) throws DataException
    {
        setOutput(name, value);
    }

    public void finish() throws DataException
    {
        pushOutput();
    }

    public Caller getCurrent()
    {
        return this;
    }

    public void begin(String pattern) throws DataException
    {
        outputItem.removeAttr(pattern);
    }

    /**
     * Calls the operation with the options as its input and hands each result row to the listener.
     */
    public void run(Operation query, java.util.Hashtable options, Listener listener) throws QueryException
    {
        Item input = new Item();
        for (java.util.Enumeration e = options.keys(); e.hasMoreElements(); )
        {
            Object name = e.nextElement();
            input.setAttr(name.toString(), String.valueOf(options.get(name)));
        }
        call(query, new RowImpl(input), listener);
    }
}
