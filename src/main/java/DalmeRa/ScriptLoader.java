package DalmeRa;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Reads a script (a file, or text with prepare) and compiles it into a CompiledScript: every rsb:
 * element gets its step (rsb:match a ValueMatchRule, the other keywords a RuleBlock), an rsb:else
 * is handed to the keyword it belongs to, and rsb:info fills the ScriptInfo.
 */
public class ScriptLoader
{
    public CompiledScript document;
    private String fileName;

    public ScriptLoader(String fileName)
    {
        this.fileName = fileName;
    }

    /** Reads and compiles the file given to the constructor. */
    public void load() throws QueryException
    {
        String text;
        try
        {
            text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new QueryException("rsb:script", "Unable to read the script " + fileName + ": " + e.getMessage());
        }
        document = compile(fileName, text);
    }

    /**
     * Compiles script text known by a name in a folder (relative calls resolve against the folder).
     * The callers pass no scriptPath or cacheKey; both are unused.
     */
    public void prepare(String folder, String name, String script, String scriptPath, String cacheKey) throws QueryException
    {
        document = compile(folder == null ? name : new File(folder, name).getPath(), script);
    }

    /** Runs the prepared script in the context, with the context's input and result. */
    public void run(Context context) throws QueryException
    {
        document.run(context);
    }

    public static CompiledScript compile(String name, String text) throws QueryException
    {
        XmlParser parser = new XmlParser(null, new Object());
        parser.setBuildTree(true);
        try
        {
            parser.parse(text);
        }
        catch (ParseException e)
        {
            throw new QueryException("rsb:parse", "The script " + name + " could not be parsed (line " + parser.lineNumber + "): " + e.getMessage());
        }
        XmlNode root = parser.selectNode("/");
        if (root == null || !root.getQualifiedName().equals("rsb:script"))
            throw new QueryException("rsb:parse", "The script " + name + " has no rsb:script root.");
        ScriptInfo info = new ScriptInfo();
        compileNode(root, info);
        return new CompiledScript(name, text, root, info);
    }

    private static void compileNode(XmlNode node, ScriptInfo info) throws QueryException
    {
        String keyword = node.getQualifiedName();
        if (keyword.equals("rsb:info"))
        {
            readInfo(node, info);
            node.handler = new RuleBlock(node);
            return;
        }
        if (keyword.equals("rsb:match"))
            node.handler = new ValueMatchRule(node);
        else
            node.handler = new RuleBlock(node);
        if (keyword.equals("rsb:script") && node.getParent() != null)
        {
            String method = RuleBlock.attribute(node, "method");
            if (method != null)
                info.methods = info.methods.length() == 0 ? method.toUpperCase() : info.methods + "," + method.toUpperCase();
        }

        Vector children = new Vector(node.getChildren());
        for (int i = 0; i < children.size(); i++)
        {
            XmlNode child = (XmlNode)children.get(i);
            if (child.getQualifiedName().startsWith("rsb:"))
                compileNode(child, info);
        }
        for (int i = 0; i < children.size(); i++)
        {
            XmlNode child = (XmlNode)children.get(i);
            if (!child.getQualifiedName().equals("rsb:else"))
                continue;
            if (!(keyword.equals("rsb:check") || keyword.equals("rsb:equals") || keyword.equals("rsb:match")))
                throw new RuleException("rsb:else", "rsb:else belongs in rsb:check, rsb:equals or rsb:match, not in " + keyword + ".", child);
            ((RuleElement)node.handler).setOtherwise(child);
        }
    }

    private static void readInfo(XmlNode node, ScriptInfo info) throws QueryException
    {
        String title = RuleBlock.attribute(node, "title");
        info.name = title != null ? title : RuleBlock.attribute(node, "name") != null ? RuleBlock.attribute(node, "name") : "";
        String desc = RuleBlock.attribute(node, "description");
        info.description = desc != null ? desc : RuleBlock.attribute(node, "desc") != null ? RuleBlock.attribute(node, "desc") : "";
        String props = RuleBlock.attribute(node, "properties");
        info.properties = props != null ? props : "";
        Vector children = node.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            XmlNode child = (XmlNode)children.get(i);
            String n = child.getLocalName();
            if (n.equals("attr") || n.equals("input") || n.equals("output"))
                info.addParameter(child);
        }
    }
}
