/*
 * Finds the named column among the list's fields and checks that it is a managed metadata column.
 * It then asks the taxonomy service for that column's term set and pushes one output row per term.
 * Both clients get the caller's connection before any call, and a ServiceCallException from either
 * is rethrown as a ListQueryException.
 */
package DalmeRa;

import java.util.Map;
import org.w3c.dom.Element;

/**
 * sharepointadoGetValidTerms: the terms a managed metadata column (TaxonomyFieldType) of a list
 * takes. The column's SspId and TermSetId come from the list's field, the terms from the taxonomy
 * service's GetTermSets, one output row per term.
 */
public class ValidTermsOperation implements Operation
{
	private static final String NAME = "sharepointadoGetValidTerms";

	public void execute(Caller caller) throws DataException
	{
		String list = caller.getInput("list");
		String column = caller.getInput("columnname");
		if (Utils.isEmpty(list) || Utils.isEmpty(column))
			throw new QueryException(NAME, "Both List and ColumnName are required.");
		// The locale is passed to GetTermSets; a missing or empty localeid falls back to 1033.
		String lcid = Utils.isEmpty(caller.getInput("localeid")) ? "1033" : caller.getInput("localeid");
		ListsClient lists = new ListsClient();
		SharePointHelper.applyConnection(caller, lists);
		TaxonomyClient taxonomy = new TaxonomyClient();
		SharePointHelper.applyConnection(caller, taxonomy);
		try
		{
			Map<String, String> field = null;
			// The loop does not stop at a match: when one field's Name and another field's
			// DisplayName both equal the column, ignoring case, the later field in the list wins.
			for (Map<String, String> f : lists.getFields(list))
				if (column.equalsIgnoreCase(f.get("Name")) || column.equalsIgnoreCase(f.get("DisplayName")))
					field = f;
			if (field == null)
				throw new QueryException(NAME, "The list " + list + " has no column " + column + ".");
			// The type is matched by prefix, so TaxonomyFieldTypeMulti passes as well.
			if (!field.get("Type").startsWith("TaxonomyFieldType"))
				throw new QueryException(NAME, "The column " + column + " is of type " + field.get("Type") + ", not a managed metadata column.");
			Element container = taxonomy.getTermSets(field.get("property:SspId"), field.get("property:TermSetId"), lcid);
			// The term set's attributes come from the one TS element and repeat on every term's
			// row.
			Element termSet = SoapServiceClient.find(container, "TS");
			// Each T element gives one row; a term set with no terms pushes none.
			for (Element term : SoapServiceClient.all(container, "T"))
			{
				Element label = SoapServiceClient.find(term, "TL");
				Element description = SoapServiceClient.find(term, "TD");
				Element belongsTo = SoapServiceClient.find(term, "TM");
				caller.setOutput("sps:id", term.getAttribute("a9"));
				caller.setOutput("sps:termlabelvalue", label.getAttribute("a32"));
				caller.setOutput("sps:description", termSet.getAttribute("a11"));
				caller.setOutput("sps:nameinrequestedlang", belongsTo.getAttribute("a12"));
				caller.setOutput("sps:isopen", termSet.getAttribute("a16"));
				caller.setOutput("sps:deprecated", term.getAttribute("a21"));
				caller.setOutput("sps:internalid", belongsTo.getAttribute("a24"));
				caller.setOutput("sps:termsetcontact", termSet.getAttribute("a68"));
				// TD may be missing, and then containerdesc is empty.
				caller.setOutput("sps:containerdesc", description == null ? "" : description.getAttribute("a11"));
				caller.setOutput("sps:singletermlabeldesc", label.getAttribute("a32"));
				caller.setOutput("sps:isdefaultlabel", label.getAttribute("a31"));
				caller.setOutput("sps:belongsto", belongsTo.getAttribute("a12"));
				caller.setOutput("sps:istaggingavailable", belongsTo.getAttribute("a17"));
				caller.setOutput("sps:termpath", belongsTo.getAttribute("a40"));
				caller.setOutput("sps:termpathoftermwithids", belongsTo.getAttribute("a45"));
				caller.setOutput("sps:childterms", belongsTo.getAttribute("a25"));
				caller.setOutput("sps:haschildterms", term.getAttribute("a69"));
				caller.setOutput("sps:pertainingtoterm", belongsTo.getAttribute("a67"));
				// Each term's values are pushed as one row before the next term's values are set.
				caller.pushOutput();
			}
		}
		catch (ServiceCallException e)
		{
			throw new ListQueryException(e);
		}
	}
}
