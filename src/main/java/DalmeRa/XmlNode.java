package DalmeRa;

import java.util.Vector;

/**
 * An element read by XmlParser: its names, attributes (XmlAttribute), character data and child
 * elements. handler is free for the one who reads the tree (the script engine keeps the element's
 * keyword there); location is the line the element starts on.
 */
public class XmlNode {
	public Vector attributes;
	public StringBuilder text = new StringBuilder();
	public Object handler;
	public int location;

	private String qualifiedName;
	private String namespaceUri;
	private XmlNode parent;
	private Vector children = new Vector();

	public XmlNode(String qualifiedName, String namespaceUri, XmlNode parent, Vector attributes, int location) {
		this.qualifiedName = qualifiedName;
		this.namespaceUri = namespaceUri;
		this.parent = parent;
		this.attributes = attributes;
		this.location = location;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	/** The name without its prefix. */
	public String getLocalName() {
		return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
	}

	/** The namespace the prefix (or the default namespace) is bound to; "" when none is declared. */
	public String getNamespaceUri() {
		return namespaceUri;
	}

	public XmlNode getParent() {
		return parent;
	}

	public Vector getChildren() {
		return children;
	}

	public void removeChild(XmlNode child) {
		children.remove(child);
	}
}
