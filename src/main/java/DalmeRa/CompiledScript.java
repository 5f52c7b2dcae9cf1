package DalmeRa;

import java.util.Vector;

/**
 * A script read and compiled by ScriptLoader: its element tree, each keyword's step in
 * XmlNode.handler, and its ScriptInfo. Run with an "@info" input, it only reports its info rows.
 */
public class CompiledScript
{
    final String name;
    final String source;
    final XmlNode root;
    final ScriptInfo info;

    CompiledScript(String name, String source, XmlNode root, ScriptInfo info)
    {
        this.name = name;
        this.source = source;
        this.root = root;
        this.info = info;
    }

    public String getName()
    {
        return name;
    }

    public ScriptInfo getScriptInfo()
    {
        return info;
    }

    /** Runs the script in the context, with its name on top of the context's script stack. */
    public void run(Context context) throws QueryException
    {
        context.scriptStack.push(name);
        try
        {
            Item input = context.getInputItem();
            if (input != null && input.getAttrValue("@info") != null)
            {
                Vector<Item> rows = info.toItems();
                for (int i = 0; i < rows.size(); i++)
                    context.emitItem(rows.get(i));
                return;
            }
            ((RuleStep)root.handler).process(context);
        }
        catch (QueryException e)
        {
            throw e;
        }
        catch (DataException e)
        {
            throw new QueryException(e.getCode(), e.getMessage());
        }
        finally
        {
            context.scriptStack.pop();
        }
    }
}
