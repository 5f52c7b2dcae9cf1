package DalmeRa;

import java.io.File;
import java.util.Vector;

/**
 * One call of an operation or a script file. The operation is the one given, or the one registered
 * under the name in the context's functions; a name that is no operation is a script file (relative
 * to the calling script's folder or the script location). Its input is the context's current input
 * item when hasInput is set (an RsbOperation gets a copy with the def= values of its rsb:info for
 * the inputs it lacks). In MODE_BUFFERED the result items are kept for getResults; otherwise
 * they go to the target listener, or to the context's current result.
 */
public class ServiceCall
{
    public static final int MODE_STREAM = 0;
    public static final int MODE_BUFFERED = 1;

    public int mode = MODE_STREAM;
    /** Whether the call takes the context's current input item; without, it gets an empty input. */
    public boolean hasInput = false;

    private final Context context;
    private final String script;
    private final String operName;
    private final Operation oper;
    private ResultHolder target;
    private Item output;
    private Item aux;
    private final Vector results = new Vector();

    public ServiceCall(Context context, String script, String operName)
    {
        this.context = context;
        this.script = script;
        this.operName = operName;
        this.oper = null;
    }

    public ServiceCall(Context context, String script, Operation oper)
    {
        this.context = context;
        this.script = script;
        this.operName = null;
        this.oper = oper;
    }

    /** Where rows go in stream mode (null: the context's result), the item every row is copied into, the secondary item. */
    public void setTarget(ResultHolder target, Item output, Item aux)
    {
        this.target = target;
        this.output = output;
        this.aux = aux;
    }

    /** The result items of a buffered call. */
    public Vector getResults()
    {
        return results;
    }

    public void execute(Context ctx) throws QueryException
    {
        final ResultHolder next = target != null ? target : ctx.getResultHolder();
        ResultHolder collector = (c, item) -> {
            if (output != null)
                output.copyFrom(item, false);
            if (mode == MODE_BUFFERED)
                results.add(Item.copyOf(item, true));
            else if (next != null)
                next.addResult(c, item);
        };

        Operation op = oper != null ? oper : findOperation(ctx);
        Item input = hasInput ? ctx.getInputItem() : new Item();
        if (op instanceof RsbOperation)
            input = withDefaults(input, ((RsbOperation)op).getHelpXml());
        Item savedOutput = ctx.getOutputItem();
        Item savedSecondary = ctx.getSecondaryItem();
        ResultHolder savedHolder = ctx.getResultHolder();
        ctx.setResultHolder(collector);
        try
        {
            if (op != null)
            {
                ctx.setOutputItem(new Item());
                ctx.setSecondaryItem(aux);
                ctx.pushInput(input);
                try
                {
                    op.execute(new ProcedureCaller(ctx));
                }
                finally
                {
                    ctx.popInput();
                }
            }
            else
                runScript(ctx, input);
        }
        catch (QueryException e)
        {
            throw e;
        }
        catch (DataException e)
        {
            throw new QueryException(e.getCode(), e.getMessage());
        }
        catch (RuntimeException e)
        {
            throw new QueryException("rsb:call", "The operation " + describe() + " failed: " + e);
        }
        finally
        {
            ctx.setOutputItem(savedOutput);
            ctx.setSecondaryItem(savedSecondary);
            ctx.setResultHolder(savedHolder);
        }
    }

    private String describe()
    {
        return operName != null ? "'" + operName + "'" : oper.getClass().getSimpleName();
    }

    private Operation findOperation(Context ctx) throws QueryException
    {
        Class cls = BuiltinFunctions.lookup(ctx.getFunctions(), operName);
        if (cls == null || !Operation.class.isAssignableFrom(cls))
            return null;
        try
        {
            return (Operation)cls.getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new QueryException("rsb:call", "The operation '" + operName + "' could not be created: " + e);
        }
    }

    /** A copy of the input with the def= values the operation's rsb:info gives the inputs it lacks. */
    private static Item withDefaults(Item input, String helpXml) throws QueryException
    {
        XmlParser parser = new XmlParser(null, new Object());
        parser.setBuildTree(true);
        try
        {
            parser.parse(helpXml);
        }
        catch (ParseException e)
        {
            throw new QueryException("rsb:call", "The operation's rsb:info could not be parsed: " + e.getMessage());
        }
        Item copy = Item.copyOf(input, true);
        Vector children = parser.selectNode("/").getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            XmlNode child = (XmlNode)children.get(i);
            String name = RuleBlock.attribute(child, "name");
            String def = RuleBlock.attribute(child, "def");
            String value = name == null ? null : copy.getAttr(name);
            if (child.getLocalName().equals("input") && def != null && (value == null || value.length() == 0))
                copy.setAttr(name, def);
        }
        return copy;
    }

    /** Runs the script file with the input as its _input. */
    private void runScript(Context ctx, Item input) throws DataException
    {
        File file = resolveFile(ctx);
        if (file == null)
            throw new QueryException("rsb:call", "Unknown operation '" + operName + "'.");
        ScriptLoader loader = new ScriptLoader(file.getPath());
        loader.load();
        Item savedInput = ctx.hasItem("_input") ? ctx.getItem("_input") : null;
        ctx.setItem("_input", input);
        try
        {
            loader.document.run(ctx);
        }
        finally
        {
            if (savedInput != null)
                ctx.setItem("_input", savedInput);
        }
    }

    private File resolveFile(Context ctx)
    {
        if (operName == null)
            return null;
        File file = new File(operName);
        if (file.isFile())
            return file;
        if (file.isAbsolute())
            return null;
        String[] bases = { script, ctx.getScriptSettings().location };
        for (int i = 0; i < bases.length; i++)
        {
            if (bases[i] == null)
                continue;
            File base = new File(bases[i]);
            File folder = base.isDirectory() ? base : base.getParentFile();
            if (folder != null && new File(folder, operName).isFile())
                return new File(folder, operName);
        }
        return null;
    }
}
