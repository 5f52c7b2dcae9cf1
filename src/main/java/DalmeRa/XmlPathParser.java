package DalmeRa;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Selects elements of a parsed document by path (see XmlParser.select) and reads them as items.
 */
public class XmlPathParser extends XmlParser {

	public XmlPathParser(FeedCallbacks callbacks, String xml) throws ParseException {
		super(callbacks, null);
		setBuildTree(true);
		parse(xml);
	}

	/** One Hashtable per selected element: each child's qualified name to the Vector of its texts. */
	public Vector selectItems(String path) {
		Vector items = new Vector();
		Vector nodes = select(path);
		for (int i = 0; i < nodes.size(); i++) {
			Hashtable item = new Hashtable();
			Vector children = ((XmlNode) nodes.get(i)).getChildren();
			for (int c = 0; c < children.size(); c++) {
				XmlNode child = (XmlNode) children.get(c);
				Vector values = (Vector) item.get(child.getQualifiedName());
				if (values == null)
					item.put(child.getQualifiedName(), values = new Vector());
				values.add(child.text.toString());
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * The full paths, with positions (/feed/entry[1]/content[1]/m:properties[1]), of the children of
	 * the selected elements that match name ("" for all).
	 */
	public Vector listPaths(String path, String name) {
		Vector paths = new Vector();
		Vector nodes = select(path);
		for (int i = 0; i < nodes.size(); i++) {
			XmlNode node = (XmlNode) nodes.get(i);
			String base = "";
			for (XmlNode n = node; n != null; n = n.getParent())
				base = "/" + n.getQualifiedName() + (n.getParent() == null ? "" : "[" + indexOf(n) + "]") + base;
			Vector children = node.getChildren();
			for (int c = 0; c < children.size(); c++) {
				XmlNode child = (XmlNode) children.get(c);
				if (name.length() == 0 || matches(child, name))
					paths.add(base + "/" + child.getQualifiedName() + "[" + indexOf(child) + "]");
			}
		}
		return paths;
	}

	/** How many elements path steps below the root have matched so far. */
	public int getHitCount() {
		return hits;
	}
}
