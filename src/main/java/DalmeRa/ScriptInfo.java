package DalmeRa;

import java.util.Vector;

/**
 * What a script's rsb:info says, as info mode reports it: the script's own row (info:name,
 * info:description, info:methods from its method sections, info:properties) and one row per
 * attr, input and output (info:name, info:type OUTPUT or INPUT, info:datatype and xs:type from xs:type,
 * info:iskey from key, info:isreadonly, info:required, info:description, info:default, other:*
 * as written, any other attribute as info:<name>).
 */
public class ScriptInfo
{
    public String name = "";
    public String description = "";
    /** The method sections, comma separated (GET,POST,MERGE,DELETE). */
    public String methods = "";
    public String properties = "";
    private final Vector<Item> params = new Vector<Item>();

    void addParameter(XmlNode node) throws QueryException
    {
        Item row = new Item();
        row.setAttr("info:type", node.getLocalName().equalsIgnoreCase("input") ? "INPUT" : "OUTPUT");
        for (int i = 0; i < node.attributes.size(); i++)
        {
            XmlAttribute a = (XmlAttribute)node.attributes.get(i);
            String n = a.getName().toLowerCase();
            String target;
            if (n.equals("xs:type"))
                target = "info:datatype";
            else if (n.equals("key"))
                target = "info:iskey";
            else if (n.equals("readonly"))
                target = "info:isreadonly";
            else if (n.equals("desc") || n.equals("description"))
                target = "info:description";
            else if (n.equals("def") || n.equals("default"))
                target = "info:default";
            else if (n.indexOf(':') > 0)
                target = a.getName();
            else
                target = "info:" + n;
            row.setAttr(target, a.getValue());
            // The connection reads a procedure parameter's type as xs:type.
            if (n.equals("xs:type"))
                row.setAttr("xs:type", a.getValue());
        }
        params.add(row);
    }

    /** The info rows: the script's, then one per parameter. */
    public Vector<Item> toItems() throws QueryException
    {
        Vector<Item> rows = new Vector<Item>();
        Item script = new Item();
        script.setAttr("info:name", name);
        // The connection reads info:type on every info row; the script's own row is neither input nor output.
        script.setAttr("info:type", "SCRIPT");
        script.setAttr("info:description", description);
        script.setAttr("info:methods", methods);
        script.setAttr("info:properties", properties);
        rows.add(script);
        rows.addAll(params);
        return rows;
    }
}
