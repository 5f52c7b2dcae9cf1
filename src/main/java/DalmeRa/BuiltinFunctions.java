/*
 * Keeps the table of script-callable names (formatters and operations) that lookup searches. The
 * table is built once, when the class initializes, by lower-casing each ENTRIES label and loading
 * the class named by that entry's descriptor. The result goes into the functions field. lookup
 * first tries the lower-cased name, then compares every key without case, so tables whose keys
 * were not lower-cased still match.
 */
package DalmeRa;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The registry of what scripts call by name: the formatters ([x | name()]) and the operations
 * (rsb:call op="name"). functions maps the lower-case name to the class; SharePointConnection
 * hands it to every ScriptSession. An entry is added to ENTRIES as an OperationDescriptor (class,
 * the name scripts use, kind).
 */
public class BuiltinFunctions
{
    /**
     * Labels must stay distinct ignoring case: build lower-cases them, so two labels such as "Add"
     * and "add" share one key, and the later entry replaces the earlier.
     */
    static final OperationDescriptor[] ENTRIES = {
        new OperationDescriptor(ToUpperFormatter.class, "toupper", OperationDescriptor.ATTRIBUTE),
        new OperationDescriptor(ContainsFunction.class, "contains", OperationDescriptor.ATTRIBUTE),
        new OperationDescriptor(Base64DecodeFunction.class, "base64decode", OperationDescriptor.ATTRIBUTE),
        new OperationDescriptor(StripHtmlFunction.class, "striphtml", OperationDescriptor.ATTRIBUTE),
        new OperationDescriptor(PathCombineFormatter.class, "pathcombine", OperationDescriptor.ATTRIBUTE),
        new OperationDescriptor(DefFormatter.class, "def", OperationDescriptor.ATTRIBUTE),
        new OperationDescriptor(RfindFormatter.class, "rfind", OperationDescriptor.ATTRIBUTE),
        new OperationDescriptor(AddFormatter.class, "add", OperationDescriptor.ATTRIBUTE),
        new OperationDescriptor(SubstringFormatter.class, "substring", OperationDescriptor.ATTRIBUTE),
        new OperationDescriptor(FileItemWriter.class, "fileWriteItem", OperationDescriptor.OPERATION),
        new OperationDescriptor(ExecuteSelectOperation.class, "sharepointadoExecuteSelect", OperationDescriptor.OPERATION),
        new OperationDescriptor(ExecuteInsertOperation.class, "sharepointadoExecuteInsert", OperationDescriptor.OPERATION),
        new OperationDescriptor(ExecuteUpdateOperation.class, "sharepointadoExecuteUpdate", OperationDescriptor.OPERATION),
        new OperationDescriptor(ExecuteDeleteOperation.class, "sharepointadoExecuteDelete", OperationDescriptor.OPERATION),
        new OperationDescriptor(SharePointOperation.class, "sharepointadoExecuteOperation", OperationDescriptor.OPERATION),
        new OperationDescriptor(ListColumnsQuery.class, "sharepointadoSysTables", OperationDescriptor.OPERATION),
        new OperationDescriptor(ListColumnWriter.class, "sharepointadoSysColumns", OperationDescriptor.OPERATION),
        new OperationDescriptor(ViewOperation.class, "sharepointadoExecuteViewOp", OperationDescriptor.OPERATION),
        new OperationDescriptor(ValidTermsOperation.class, "sharepointadoGetValidTerms", OperationDescriptor.OPERATION),
        new OperationDescriptor(CreateSchemaOperation.class, "sharepointadoCreateSchema", OperationDescriptor.OPERATION),
    };

    /**
     * Built during static initialization: one unloadable entry class makes BuiltinFunctions itself
     * fail to initialize, and no name can be looked up.
     */
    public static Hashtable<String, Class> functions = build();

    private static Hashtable<String, Class> build()
    {
        Hashtable<String, Class> table = new Hashtable<String, Class>();
        for (int i = 0; i < ENTRIES.length; i++)
        {
            try
            {
                // Lower-casing here lets lookup hit on its first get; for example
                // "sharepointadoExecuteSelect" is stored as "sharepointadoexecuteselect".
                table.put(ENTRIES[i].getLabel().toLowerCase(), Class.forName(ENTRIES[i].getClassName()));
            }
            catch (ClassNotFoundException e)
            {
                // Fails the whole build rather than leaving the name out, so a script never finds
                // a missing operation silently at call time.
                throw new IllegalStateException(e);
            }
        }
        return table;
    }

    /** The class registered under the name in the table, whatever the case of the name; null if none. */
    public static Class lookup(Hashtable table, String name)
    {
        // The guard is needed because Hashtable.get with a null key throws NullPointerException.
        if (table == null || name == null)
            return null;
        // Fast path for tables built by build: lookup(functions, "ToUpper") finds "toupper" here
        // without any scan.
        Object cls = table.get(name.toLowerCase());
        // Fallback scan for tables with mixed-case keys; the loop condition stops it at the first
        // key that matches.
        for (Enumeration e = table.keys(); cls == null && e.hasMoreElements(); )
        {
            Object key = e.nextElement();
            if (key.toString().equalsIgnoreCase(name))
                cls = table.get(key);
        }
        return (Class)cls;
    }
}
