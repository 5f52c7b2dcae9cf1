/*
 * Each rsb element of a script is checked and compiled into a RuleBlock, whose attribute values
 * become TemplateExpressions, and process runs it against a Context. A block runs its children in
 * document order through runChildren, skipping rsb:catch children, which run only when findCatch
 * picks one for an error from the block or its children. rsb:check and rsb:equals fall back to an
 * rsb:else attached by setOtherwise; rsb:enum and rsb:call run their body once per value or row.
 */
package DalmeRa;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * The step of every script keyword but rsb:match: rsb:script (the root, or a method section run
 * when @x-http-method names it; GET when none is named), rsb:info, rsb:set, rsb:unset, rsb:check
 * and rsb:equals (with rsb:else), rsb:enum, rsb:throw, rsb:call (its body runs once per output
 * row), rsb:catch, rsb:map, rsb:push and rsb:else. Attribute values may hold [expressions]. A
 * block's rsb:catch children catch the errors of its other children with their code ("*": any).
 */
public class RuleBlock implements RuleStep, RuleElement
{
    /**
     * ATTRIBUTES[k] lists the lower-case attributes allowed on KEYWORDS[k]; null, for rsb:info,
     * skips every check, while the empty list of rsb:else rejects any attribute but xmlns ones.
     */
    private static final String[] KEYWORDS = { "script", "info", "set", "unset", "check", "equals", "enum", "throw", "call", "catch", "map", "push", "else" };
    private static final String[][] ATTRIBUTES = {
        { "method" }, null, { "item", "attr", "value" }, { "item", "attr" }, { "item", "attr" },
        { "item", "attr", "value" }, { "item", "attr", "list", "separator" }, { "code", "desc" },
        { "op", "input", "in", "output", "ignoreprefix" }, { "code" }, { "from", "to", "map" }, { "item" }, {} };

    private final XmlNode node;
    private final String keyword;
    /**
     * Attribute expressions by lower-cased name, evaluated anew on each get.
     */
    private final Hashtable<String, TemplateExpression> attrs = new Hashtable<String, TemplateExpression>();
    private RuleStep otherwise;

    public RuleBlock(XmlNode node) throws RuleException
    {
        this.node = node;
        keyword = node.getLocalName();
        // Keywords match exactly, with case, so rsb:Set is unknown; attribute names are
        // lower-cased before lookup and so match whatever their case.
        int k = indexOf(keyword);
        if (k < 0)
            throw new RuleException("rsb:" + keyword, "Unknown keyword rsb:" + keyword + ".", node);
        if (ATTRIBUTES[k] == null)
            return;
        for (int i = 0; i < node.attributes.size(); i++)
        {
            XmlAttribute a = (XmlAttribute)node.attributes.get(i);
            String name = a.getName().toLowerCase();
            if (name.startsWith("xmlns"))
                continue;
            if (indexOf(ATTRIBUTES[k], name) < 0)
                throw new RuleException("rsb:" + keyword, "Unknown attribute " + a.getName() + ".", node);
            attrs.put(name, new TemplateExpression(a.getValue(), node));
        }
        // rsb:enum needs attr only without list, since enumerate then reads the values of the
        // target attribute.
        String[] required = keyword.equals("set") || keyword.equals("check") ? new String[] { "attr" }
            : keyword.equals("equals") ? new String[] { "attr", "value" }
            : keyword.equals("call") ? new String[] { "op" }
            : keyword.equals("map") ? new String[] { "from", "to", "map" }
            : keyword.equals("enum") && !attrs.containsKey("list") ? new String[] { "attr" } : new String[0];
        for (int i = 0; i < required.length; i++)
            if (!attrs.containsKey(required[i]))
                throw new RuleException("rsb:" + keyword, "The attribute '" + required[i] + "' must be specified for a rsb:" + keyword + ".", node);
    }

    /** The value of the node's attribute as written (names ignore case), or null. */
    static String attribute(XmlNode node, String name)
    {
        // The raw text is returned unevaluated, first match winning, so findCatch compares catch
        // codes as written.
        for (int i = 0; i < node.attributes.size(); i++)
        {
            XmlAttribute a = (XmlAttribute)node.attributes.get(i);
            if (a.getName().equalsIgnoreCase(name))
                return a.getValue();
        }
        return null;
    }

    public void setOtherwise(XmlNode elseNode)
    {
        // Removing the else node from this block's children keeps runChildren from running it as a
        // plain child; it then runs only through branch.
        if (elseNode.handler instanceof RuleBlock)
        {
            node.removeChild(elseNode);
            otherwise = (RuleBlock)elseNode.handler;
        }
    }

    public void process(Context context) throws DataException
    {
        context.reset();
        context.setLocation(node.location);
        try
        {
            run(context);
        }
        catch (DataException e)
        {
            // The first matching rsb:catch child handles an error from this step or its children;
            // its body replaces the rest of the block, and an error from that body goes to the
            // parent.
            XmlNode handler = findCatch(e);
            if (handler == null)
                throw e;
            ((RuleBlock)handler.handler).runChildren(context);
        }
    }

    private void run(Context context) throws DataException
    {
        switch (keyword)
        {
        case "script":
            // Without method= the body always runs; with it, only when the requested method is in
            // its comma list.
            String method = get(context, "method");
            if (method == null || matchesMethod(context, method))
                runChildren(context);
            break;
        // rsb:catch bodies run only through findCatch in process.
        case "info":
        case "catch":
            break;
        case "else":
            runChildren(context);
            break;
        case "set":
            context.setValue(target(context), get(context, "value"));
            break;
        case "unset":
            // attr wins over item: with both only item.attr is removed, with item alone the whole
            // item, with neither nothing.
            if (attrs.containsKey("attr"))
                context.removeValue(target(context));
            else if (attrs.containsKey("item"))
                context.removeItem(get(context, "item"));
            break;
        case "check":
            String value = context.getValue(target(context));
            branch(context, value != null && value.length() > 0);
            break;
        case "equals":
            String actual = context.getValue(target(context));
            // The comparison is case-sensitive and a missing attribute counts as empty, so
            // value='' holds for an unset attribute.
            branch(context, get(context, "value").equals(actual == null ? "" : actual));
            break;
        case "enum":
            enumerate(context);
            break;
        case "throw":
            String code = get(context, "code");
            String desc = get(context, "desc");
            // The error leaves this step's own process first, so a catch child of the rsb:throw
            // itself, then of an enclosing block, handles it.
            throw new QueryException(code == null ? "rsb:throw" : code, desc == null ? "" : desc);
        case "call":
            call(context);
            break;
        case "map":
            map(context);
            break;
        case "push":
            String item = get(context, "item");
            context.emitItem(context.getItem(item != null ? item : context.defaultItemName()));
            break;
        }
    }

    private void branch(Context context, boolean condition) throws DataException
    {
        if (condition)
            runChildren(context);
        else if (otherwise != null)
            otherwise.process(context);
    }

    void runChildren(Context context) throws DataException
    {
        Vector children = node.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            XmlNode child = (XmlNode)children.get(i);
            // Children with no RuleStep handler, such as text, are skipped.
            if (child.handler instanceof RuleStep && !child.getQualifiedName().equals("rsb:catch"))
                ((RuleStep)child.handler).process(context);
        }
    }

    private XmlNode findCatch(DataException e)
    {
        Vector children = node.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            XmlNode child = (XmlNode)children.get(i);
            if (!child.getQualifiedName().equals("rsb:catch"))
                continue;
            String code = attribute(child, "code");
            // Catches are tried in document order; a code that is absent or '*' matches anything,
            // so such a catch placed before a specific one shadows it, and other codes compare
            // ignoring case.
            if (code == null || code.equals("*") || code.equalsIgnoreCase(String.valueOf(e.getCode())))
                return child;
        }
        return null;
    }

    private String get(Context context, String name) throws DataException
    {
        TemplateExpression e = attrs.get(name);
        return e == null ? null : e.evaluate(context);
    }

    /** "item.attr" from item= and attr=, or attr= alone. */
    private String target(Context context) throws DataException
    {
        String attr = get(context, "attr");
        String item = get(context, "item");
        // For item='in' attr='name' the target is in.name.
        return item != null ? item + "." + attr : attr;
    }

    private static boolean matchesMethod(Context context, String method) throws DataException
    {
        // The requested method is _input's @x-http-method, GET when missing or empty;
        // method='POST, put' matches PUT since entries are trimmed and compared ignoring case.
        String requested = context.getItem("_input").getAttrValue("@x-http-method");
        if (requested == null || requested.length() == 0)
            requested = "GET";
        String[] methods = method.split(",");
        for (int i = 0; i < methods.length; i++)
            if (methods[i].trim().equalsIgnoreCase(requested))
                return true;
        return false;
    }

    private void enumerate(Context context) throws DataException
    {
        Vector values;
        String attr = null;
        if (attrs.containsKey("list"))
        {
            String list = get(context, "list");
            String separator = attrs.containsKey("separator") ? get(context, "separator") : ",";
            values = new Vector();
            // An empty list gives no runs rather than one empty value.
            if (list.length() > 0)
                for (String v : BooleanParser.split(list, separator))
                    values.add(v);
        }
        else
        {
            attr = target(context);
            values = context.getValues(attr);
        }
        for (int i = 0; i < values.size(); i++)
        {
            // Each run sees a fresh scope item: _value (null as empty), _index counting from 1,
            // and _attr only when values came from an attribute.
            Item vars = new Item();
            vars.setAttr("_value", values.get(i) == null ? "" : (String)values.get(i));
            vars.setAttr("_index", Integer.toString(i + 1));
            if (attr != null)
                vars.setAttr("_attr", attr);
            context.pushScope(vars);
            try
            {
                runChildren(context);
            }
            finally
            {
                // Popped even when the body throws, so loop variables never outlive the loop.
                context.popScope();
            }
        }
    }

    /**
     * Calls the operation with the input item (input= or in=, a comma list merged in order; _input
     * when none) and runs the body once per result row, with the row as the output item (output=,
     * _out1 when none) and the default item of unprefixed names.
     */
    private void call(Context context) throws DataException
    {
        String op = get(context, "op");
        // input= wins over in=; with neither, _input is used.
        String in = attrs.containsKey("input") ? get(context, "input") : attrs.containsKey("in") ? get(context, "in") : "_input";
        String[] names = in.split(",");
        Item input = context.getItem(names[0].trim());
        if (names.length > 1)
        {
            // The first item is copied before the others merge in, so the merge leaves it
            // unchanged.
            input = Item.copyOf(input, true);
            for (int i = 1; i < names.length; i++)
                input.copyFrom(context.getItem(names[i].trim()), false);
        }
        String output = attrs.containsKey("output") ? get(context, "output") : "_out1";
        String ignore = get(context, "ignoreprefix");

        // The call runs under the innermost script on scriptStack, or null when that is empty.
        ServiceCall sc = new ServiceCall(context, context.scriptStack.isEmpty() ? null : (String)context.scriptStack.peek(), op);
        sc.mode = ServiceCall.MODE_BUFFERED;
        sc.hasInput = true;
        context.pushInput(input);
        try
        {
            sc.execute(context);
        }
        finally
        {
            context.popInput();
        }

        Vector rows = sc.getResults();
        // Each row starts from the items held before the call: an item the body creates lives for that row only.
        Set<String> held = new HashSet<String>(context.itemNames());
        // Adding the output name keeps the row item from being dropped along with the body's
        // items; with no rows the body never runs.
        held.add(output.toLowerCase());
        for (int i = 0; i < rows.size(); i++)
        {
            Item row = (Item)rows.get(i);
            if (ignore != null)
                row = stripPrefixes(row, ignore.split(","));
            context.setItem(output, row);
            context.pushDefault(output);
            try
            {
                runChildren(context);
            }
            finally
            {
                context.popDefault();
                // In finally so a failing body still restores the default item and drops the items
                // it added.
                context.itemNames().retainAll(held);
            }
        }
    }

    private static Item stripPrefixes(Item row, String[] prefixes)
    {
        Item out = new Item();
        String[] names = row.getNames();
        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            for (int j = 0; j < prefixes.length; j++)
            {
                // Each prefix is trimmed and given a colon, a blank one is skipped, and only the
                // first match is removed: ignoreprefix='ows' turns ows:Title into Title.
                String p = prefixes[j].trim() + ":";
                if (p.length() > 1 && name.toLowerCase().startsWith(p.toLowerCase()))
                {
                    name = name.substring(p.length());
                    break;
                }
            }
            out.setAttrs(name, row.getAttrList(names[i], false));
        }
        return out;
    }

    /** map="to = from, ...": copies the matching attributes of the from item; a '*' in both carries the matched part. */
    private void map(Context context) throws DataException
    {
        Item from = context.getItem(get(context, "from"));
        Item to = context.getItem(get(context, "to"));
        // Pairs split on commas or semicolons; each needs '=' with the target on the left.
        String[] pairs = get(context, "map").split("[,;]");
        for (int p = 0; p < pairs.length; p++)
        {
            int eq = pairs[p].indexOf('=');
            if (eq < 0)
                throw new RuleException("rsb:map", "The map '" + pairs[p].trim() + "' must be written as to = from.", node);
            String toPattern = pairs[p].substring(0, eq).trim();
            String fromPattern = pairs[p].substring(eq + 1).trim();
            int star = fromPattern.indexOf('*');
            if (star < 0)
            {
                // An exact source is copied only when it has values, so a missing source leaves
                // the target untouched.
                if (from.getAttrCount(fromPattern) > 0)
                    to.setAttrs(toPattern, from.getAttrList(fromPattern, false));
                continue;
            }
            String pre = fromPattern.substring(0, star).toLowerCase();
            String post = fromPattern.substring(star + 1).toLowerCase();
            String[] names = from.getNames();
            for (int i = 0; i < names.length; i++)
            {
                String lower = names[i].toLowerCase();
                // The length test stops pre and post overlapping, so 'a*a' never matches 'a';
                // matching ignores case but the part keeps the source's case: 'x:* = ows_*' copies
                // ows_Title to x:Title.
                if (lower.length() >= pre.length() + post.length() && lower.startsWith(pre) && lower.endsWith(post))
                {
                    String part = names[i].substring(pre.length(), names[i].length() - post.length());
                    to.setAttrs(toPattern.replace("*", part), from.getAttrList(names[i], false));
                }
            }
        }
    }

    private static int indexOf(String keyword)
    {
        return indexOf(KEYWORDS, keyword);
    }

    private static int indexOf(String[] list, String s)
    {
        for (int i = 0; i < list.length; i++)
            if (list[i].equals(s))
                return i;
        return -1;
    }
}
