package DalmeRa;

import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * The state a script runs in: its named items (_input, _connection, global and the ones it sets),
 * its globals, the frame of the operation being called (input, output and secondary item, and
 * where pushed items go), and the session it belongs to.
 */
public class Context implements ScriptContext, ServiceRegistry
{
    /** How a context runs its calls. */
    public static class Options
    {
        /** Pushed items are copied, so an item set again after a push leaves the result alone. */
        public boolean copyItems = true;
        public boolean enabled = true;
        public boolean reuseConnection = false;
        public boolean reuseSession = false;
    }

    /** Where the script being run comes from. */
    public static class Settings
    {
        public boolean embedded = false;
        /** The folder (or file) that relative script names are resolved against. */
        public String location;
    }

    /** Where a context's messages go (ErrorReporter logs through it). */
    public interface Logger
    {
        void log(String user, String type, String message);
    }

    public Options options = new Options();
    /** The same options, under the name the connection sets them by. */
    public Options callOptions = options;
    /** The scripts being run, innermost on top. */
    public Stack scriptStack = new Stack();
    public ScriptSession session;
    public Logger logger = (user, type, message) -> java.util.logging.Logger.getLogger("DalmeRa.script").log("info".equals(type) ? java.util.logging.Level.FINE : java.util.logging.Level.INFO, user + " " + type + ": " + message);

    private final Hashtable<String, Item> items = new Hashtable<String, Item>();
    private final Hashtable<String, Object> globals = new Hashtable<String, Object>();
    private final Stack<Item> inputs = new Stack<Item>();
    /** Item names that unprefixed attribute names refer to (a call body's output item), innermost on top. */
    private final Stack<String> defaults = new Stack<String>();
    /** Variables of the enclosing rsb:enum (_value, _index, _attr), innermost on top. */
    private final Stack<Item> scopes = new Stack<Item>();
    private final Vector connections = new Vector();
    private final Hashtable<String, Function> formatters = new Hashtable<String, Function>();
    private ScriptHandler[] handlers = new ScriptHandler[0];
    private Hashtable functions;
    private Item outputItem;
    private Item secondaryItem;
    private ResultHolder resultHolder;
    private Settings settings = new Settings();
    private ColumnInfo boundConnection;
    private int location;

    public Context(ScriptSession session, Hashtable functions)
    {
        this.session = session;
        this.functions = functions == null ? new Hashtable() : functions;
        globals.put("language.service", this);
        clearItems();
        outputItem = new Item();
    }

    /** Forgets the last step's position; called before every keyword runs. */
    public void reset()
    {
        location = 0;
    }

    public void setLocation(int line)
    {
        location = line;
    }

    public Settings getScriptSettings()
    {
        return settings;
    }

    public Hashtable getFunctions()
    {
        return functions;
    }

    public void setHandlers(ScriptHandler[] handlers)
    {
        this.handlers = handlers == null ? new ScriptHandler[0] : handlers;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Items
    //////////////////////////////////////////////////////////////////////////////

    /**
     * The item of that name: one the script holds, else the bound _connection, else one a handler
     * serves; a name nobody serves gets a new empty item.
     */
    public Item getItem(String name) throws DataException
    {
        String key = name.toLowerCase();
        Item item = items.get(key);
        if (item != null)
            return item;
        if (key.equals("_connection") && boundConnection instanceof RowImpl)
            item = ((RowImpl)boundConnection).getItem();
        for (int i = 0; item == null && i < handlers.length; i++)
            if (handlers[i] != null)
                item = handlers[i].getItem(name);
        if (item == null)
            item = new Item();
        items.put(key, item);
        return item;
    }

    public boolean hasItem(String name)
    {
        return items.containsKey(name.toLowerCase());
    }

    public void setItem(String name, Item item)
    {
        items.put(name.toLowerCase(), item);
    }

    public void removeItem(String name)
    {
        items.remove(name.toLowerCase());
    }

    /** The names of the items the script holds; removing a name removes its item. */
    public Set<String> itemNames()
    {
        return items.keySet();
    }

    public void clearItems()
    {
        items.clear();
        boundConnection = null;
        setItem("_input", new Item());
    }

    public ColumnInfo getRow(String name) throws DataException
    {
        return new RowImpl(getItem(name));
    }

    public void bind(ColumnInfo row)
    {
        boundConnection = row;
        items.remove("_connection");
    }

    public void pushDefault(String itemName)
    {
        defaults.push(itemName);
    }

    public void popDefault()
    {
        defaults.pop();
    }

    public void pushScope(Item vars)
    {
        scopes.push(vars);
    }

    public void popScope()
    {
        scopes.pop();
    }

    /** The item unprefixed attribute names are on: the output item of the call body being run, else _input. */
    public String defaultItemName()
    {
        return defaults.isEmpty() ? "_input" : defaults.peek();
    }

    /** Splits "item.attr" into item and attribute; a name without a dot is on the default item. */
    private String[] split(String ref)
    {
        int dot = ref.indexOf('.');
        if (dot > 0)
            return new String[] { ref.substring(0, dot), ref.substring(dot + 1) };
        return new String[] { defaultItemName(), ref };
    }

    /** The first value of "item.attr" (or of an enum variable such as _value), or null. */
    public String getValue(String ref) throws DataException
    {
        if (ref.indexOf('.') < 0)
            for (int i = scopes.size() - 1; i >= 0; i--)
            {
                String v = scopes.get(i).getAttrValue(ref);
                if (v != null)
                    return v;
            }
        String[] parts = split(ref);
        return getItem(parts[0]).getAttr(parts[1]);
    }

    /** Every value of "item.attr". */
    public Vector getValues(String ref) throws DataException
    {
        String[] parts = split(ref);
        return getItem(parts[0]).getAttrList(parts[1], false);
    }

    /** Sets "item.attr" ("attr#" adds a value, "attr#N" sets the N-th). */
    public void setValue(String ref, String value) throws DataException
    {
        String[] parts = split(ref);
        getItem(parts[0]).setAttr(parts[1], value);
    }

    public void removeValue(String ref) throws DataException
    {
        String[] parts = split(ref);
        getItem(parts[0]).clearAttr(parts[1]);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Globals and formatters
    //////////////////////////////////////////////////////////////////////////////

    public Object getGlobal(String name)
    {
        return globals.get(name);
    }

    /** The formatter registered under the name, one instance per context. */
    public Function getFormatter(String name) throws QueryException
    {
        String key = name.toLowerCase();
        Function f = formatters.get(key);
        if (f != null)
            return f;
        Class cls = BuiltinFunctions.lookup(functions, key);
        if (cls == null || !Function.class.isAssignableFrom(cls))
            throw new QueryException("rsb:formatter", "Unknown formatter '" + name + "'.");
        try
        {
            f = (Function)cls.getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new QueryException("rsb:formatter", "The formatter '" + name + "' could not be created: " + e);
        }
        formatters.put(key, f);
        return f;
    }

    public void addConnection(Object connection)
    {
        connections.add(connection);
    }

    //////////////////////////////////////////////////////////////////////////////
    // The frame of a call
    //////////////////////////////////////////////////////////////////////////////

    /** The input of the operation being called, else the script's _input. */
    public Item getInputItem()
    {
        if (!inputs.isEmpty())
            return inputs.peek();
        return items.get("_input");
    }

    public void pushInput(Item input)
    {
        inputs.push(input);
    }

    public void popInput()
    {
        inputs.pop();
    }

    public Item getOutputItem()
    {
        return outputItem;
    }

    public void setOutputItem(Item item)
    {
        outputItem = item;
    }

    public Item getSecondaryItem()
    {
        return secondaryItem;
    }

    public void setSecondaryItem(Item item)
    {
        secondaryItem = item;
    }

    public ResultHolder getResultHolder()
    {
        return resultHolder;
    }

    public void setResultHolder(ResultHolder holder)
    {
        resultHolder = holder;
    }

    /** Sends the item to the current result (a copy when options.copyItems is set). */
    public void emitItem(Item item) throws QueryException
    {
        if (resultHolder == null)
            return;
        resultHolder.addResult(this, options.copyItems ? Item.copyOf(item, true) : item);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Calls
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Calls an operation registered under the name, or runs the script file of that name. A null
     * input is the current input; a null listener sends the rows to the current result; the output
     * item, when given, receives the attributes of every row; aux is the secondary item.
     */
    public void call(String operName, Item input, ListenerDelegator listener, Item output, Item aux) throws QueryException
    {
        call(new ServiceCall(this, currentScript(), operName), input, listener, output, aux);
    }

    public void call(Operation oper, Item input, ListenerDelegator listener, Item output, Item aux) throws QueryException
    {
        call(new ServiceCall(this, currentScript(), oper), input, listener, output, aux);
    }

    private void call(ServiceCall cr, Item input, ListenerDelegator listener, Item output, Item aux) throws QueryException
    {
        cr.setTarget(listener, output, aux);
        cr.hasInput = true;
        if (input != null)
            pushInput(input);
        try
        {
            cr.execute(this);
        }
        finally
        {
            if (input != null)
                popInput();
        }
    }

    /**
     * Runs the call on its own thread, in a new context of the same session with the same handlers
     * and result; errors go to the log.
     */
    public void callAsync(String operName, Item input) throws QueryException
    {
        final Context async = new Context(session, functions);
        async.setHandlers(handlers);
        async.setResultHolder(resultHolder);
        async.logger = logger;
        async.setItem("_input", input == null ? Item.copyOf(getInputItem(), true) : input);
        final ServiceCall cr = new ServiceCall(async, currentScript(), operName);
        Thread t = new Thread(() -> {
            try
            {
                async.call(cr, null, null, null, null);
            }
            catch (QueryException e)
            {
                async.logger.log(session == null ? "" : session.userName, "error", e.getMessage());
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private String currentScript()
    {
        return scriptStack.isEmpty() ? null : (String)scriptStack.peek();
    }
}
