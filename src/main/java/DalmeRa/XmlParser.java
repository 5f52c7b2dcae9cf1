package DalmeRa;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads XML into XmlNodes and calls back while it reads. Input may come in pieces: each parse call
 * takes the next piece, and markup cut off at the end of a piece waits for the next one. Lenient
 * where scripts need it: attribute values may be unquoted, prefixes need not be declared.
 */
public class XmlParser {
	/** The element being read; during endElement, the one being closed. */
	public XmlNode currentNode;
	/** The line the parser is on (from 1); after a ParseException, the line of the fault. */
	public int lineNumber = 1;
	private final FeedCallbacks callbacks;
	private boolean buildTree;
	private XmlNode root;
	private final StringBuilder pending = new StringBuilder();
	private final Stack<Hashtable<String, String>> scopes = new Stack<Hashtable<String, String>>();
	/** Nodes matched by path steps below the root, over all selections. */
	protected int hits;

	/** owner: the object the parse is done for, as the callers name it; the parser needs only the callbacks. */
	public XmlParser(FeedCallbacks callbacks, Object owner) {
		this.callbacks = callbacks;
		Hashtable<String, String> top = new Hashtable<String, String>();
		top.put("xml", "http://www.w3.org/XML/1998/namespace");
		scopes.push(top);
	}

	/** Keeps every element in the tree under its parent (selectNode); otherwise closed ones are dropped. */
	public void setBuildTree(boolean buildTree) {
		this.buildTree = buildTree;
	}

	public void parse(String xml) throws ParseException {
		pending.append(xml);
		int pos = 0;
		try {
			while (pos < pending.length()) {
				int end;
				if (pending.charAt(pos) != '<') {
					end = pending.indexOf("<", pos);
					if (end < 0)
						break;
					text(pending.substring(pos, end));
				}
				else if (pending.indexOf(">", pos) < 0)
					break;
				else if (at(pos, "<!--")) {
					end = pending.indexOf("-->", pos + 4);
					if (end < 0)
						break;
					end += 3;
				}
				else if (at(pos, "<![CDATA[")) {
					end = pending.indexOf("]]>", pos + 9);
					if (end < 0)
						break;
					cdata(pending.substring(pos + 9, end));
					end += 3;
				}
				else if (at(pos, "<?")) {
					end = pending.indexOf("?>", pos + 2);
					if (end < 0)
						break;
					if (callbacks != null)
						callbacks.onProcessingInstruction(pending.substring(pos + 2, end));
					end += 2;
				}
				else if (at(pos, "<!")) {
					end = declarationEnd(pos + 2);
					if (end < 0)
						break;
					if (callbacks != null)
						callbacks.onDtd(pending.substring(pos + 2, end - 1));
				}
				else if (at(pos, "</")) {
					end = pending.indexOf(">", pos) + 1;
					endTag(pending.substring(pos + 2, end - 1).trim(), false);
				}
				else {
					Vector attributes = new Vector();
					String[] name = new String[1];
					end = readStartTag(pos, name, attributes);
					if (end < 0)
						break;
					startTag(name[0], attributes);
					if (pending.charAt(end - 2) == '/')
						endTag(name[0], true);
				}
				for (int i = pos; i < end; i++)
					if (pending.charAt(i) == '\n')
						lineNumber++;
				pos = end;
			}
		}
		finally {
			pending.delete(0, pos);
		}
	}

	private boolean at(int pos, String markup) {
		return pending.length() >= pos + markup.length() && pending.substring(pos, pos + markup.length()).equals(markup);
	}

	/** The first node on the path ("/" is the root element), or null. */
	public XmlNode selectNode(String path) {
		Vector nodes = select(path);
		return nodes.isEmpty() ? null : (XmlNode) nodes.get(0);
	}

	/**
	 * The nodes on a path such as /feed/entry/content/m:properties. A step without a prefix
	 * matches any prefix; a step may end in [n], the n-th of its name under its parent.
	 */
	protected Vector select(String path) {
		Vector nodes = new Vector();
		String[] steps = path.replaceAll("^/+|/+$", "").split("/+");
		if (root == null || (steps[0].length() > 0 && !matches(root, steps[0])))
			return nodes;
		nodes.add(root);
		for (int s = 1; s < steps.length; s++) {
			Vector next = new Vector();
			for (int i = 0; i < nodes.size(); i++) {
				Vector children = ((XmlNode) nodes.get(i)).getChildren();
				for (int c = 0; c < children.size(); c++) {
					XmlNode child = (XmlNode) children.get(c);
					if (matches(child, steps[s]))
						next.add(child);
				}
			}
			hits += next.size();
			nodes = next;
		}
		return nodes;
	}

	protected boolean matches(XmlNode node, String step) {
		int bracket = step.indexOf('[');
		String name = bracket < 0 ? step : step.substring(0, bracket);
		if (!name.equals(name.indexOf(':') < 0 ? node.getLocalName() : node.getQualifiedName()))
			return false;
		return bracket < 0 || Integer.parseInt(step.substring(bracket + 1, step.length() - 1)) == indexOf(node);
	}

	/** The position (from 1) of a node among its parent's children of the same name. */
	protected static int indexOf(XmlNode node) {
		int index = 1;
		if (node.getParent() != null) {
			Vector siblings = node.getParent().getChildren();
			for (int i = 0; i < siblings.size() && siblings.get(i) != node; i++)
				if (((XmlNode) siblings.get(i)).getQualifiedName().equals(node.getQualifiedName()))
					index++;
		}
		return index;
	}

	private void text(String raw) throws ParseException {
		if (raw.trim().length() == 0) {
			if (callbacks != null)
				callbacks.onWhitespace(raw);
			return;
		}
		if (currentNode == null)
			throw error("Text is not allowed outside the root element.");
		String value = decode(raw);
		currentNode.text.append(value);
		if (callbacks != null)
			callbacks.onText(value);
	}

	private void cdata(String data) throws ParseException {
		if (currentNode == null)
			throw error("CDATA is not allowed outside the root element.");
		currentNode.text.append(data);
		if (callbacks != null) {
			callbacks.onCdata(data);
			callbacks.setAttributeValue("CDATA", data);
		}
	}

	/** The index after a <!...> declaration whose body starts at from, or -1 when it is cut off. */
	private int declarationEnd(int from) {
		int depth = 0;
		char quote = 0;
		for (int i = from; i < pending.length(); i++) {
			char c = pending.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '[')
				depth++;
			else if (c == ']')
				depth--;
			else if (c == '>' && depth <= 0)
				return i + 1;
		}
		return -1;
	}

	/** Reads the start tag at pos; returns the index after it, or -1 when it is cut off. */
	private int readStartTag(int pos, String[] name, Vector attributes) throws ParseException {
		int n = pending.length();
		int i = nameEnd(pos + 1);
		if (i == pos + 1)
			throw error("A name must follow '<'.");
		name[0] = pending.substring(pos + 1, i);
		while (true) {
			while (i < n && Character.isWhitespace(pending.charAt(i)))
				i++;
			if (i >= n)
				return -1;
			char c = pending.charAt(i);
			if (c == '>')
				return i + 1;
			if (c == '/') {
				if (i + 1 >= n)
					return -1;
				if (pending.charAt(i + 1) == '>')
					return i + 2;
			}
			int e = nameEnd(i);
			if (e == i)
				throw error("Unexpected character '" + c + "' in the tag <" + name[0] + ">.");
			String attribute = pending.substring(i, e);
			for (i = e; i < n && Character.isWhitespace(pending.charAt(i)); i++)
				;
			if (i >= n)
				return -1;
			if (pending.charAt(i) != '=')
				throw error("The attribute " + attribute + " of <" + name[0] + "> has no value.");
			for (i++; i < n && Character.isWhitespace(pending.charAt(i)); i++)
				;
			if (i >= n)
				return -1;
			char quote = pending.charAt(i);
			int start = i;
			if (quote == '"' || quote == '\'') {
				i = pending.indexOf(String.valueOf(quote), start + 1);
				if (i < 0)
					return -1;
				attributes.add(new XmlAttribute(attribute, decode(pending.substring(start + 1, i++))));
				continue;
			}
			for (; i < n; i++) {
				c = pending.charAt(i);
				if (Character.isWhitespace(c) || c == '>' || (c == '/' && i + 1 < n && pending.charAt(i + 1) == '>'))
					break;
			}
			if (i >= n)
				return -1;
			attributes.add(new XmlAttribute(attribute, decode(pending.substring(start, i))));
		}
	}

	private int nameEnd(int i) {
		int start = i;
		for (; i < pending.length(); i++) {
			char c = pending.charAt(i);
			if (!(Character.isLetter(c) || c == '_' || c == ':' || (i > start && (Character.isDigit(c) || c == '-' || c == '.'))))
				break;
		}
		return i;
	}

	private void startTag(String name, Vector attributes) throws ParseException {
		if (root != null && currentNode == null)
			throw error("Only one root element is allowed; found <" + name + "> after it.");
		Hashtable<String, String> scope = scopes.peek();
		for (int i = attributes.size() - 1; i >= 0; i--) {
			XmlAttribute a = (XmlAttribute) attributes.get(i);
			if (a.name.equals("xmlns") || a.name.startsWith("xmlns:")) {
				if (scope == scopes.peek())
					scope = new Hashtable<String, String>(scope);
				String prefix = a.name.substring(a.name.indexOf(':') + 1);
				scope.put(a.name.equals("xmlns") ? "" : prefix, a.value);
				attributes.remove(i);
				if (callbacks != null)
					callbacks.onNamespacePrefix(prefix, a.value);
			}
		}
		scopes.push(scope);
		int colon = name.indexOf(':');
		String uri = scope.get(colon < 0 ? "" : name.substring(0, colon));
		XmlNode node = new XmlNode(name, uri == null ? "" : uri, currentNode, attributes, lineNumber);
		if (currentNode == null)
			root = node;
		else if (buildTree)
			currentNode.getChildren().add(node);
		currentNode = node;
		if (callbacks != null)
			callbacks.startElement(node.getNamespaceUri(), node.getLocalName(), name, !attributes.isEmpty());
	}

	private void endTag(String name, boolean empty) throws ParseException {
		if (currentNode == null)
			throw error("The end tag </" + name + "> has no start tag.");
		if (!name.equals(currentNode.getQualifiedName()))
			throw error("The end tag </" + name + "> does not match <" + currentNode.getQualifiedName() + "> (line " + currentNode.location + ").");
		if (callbacks != null)
			callbacks.endElement(currentNode.getNamespaceUri(), currentNode.getLocalName(), name, empty);
		scopes.pop();
		currentNode = currentNode.getParent();
	}

	/** Replaces entity and character references; an '&' that starts none stays as it is. */
	private String decode(String s) throws ParseException {
		int amp = s.indexOf('&');
		if (amp < 0)
			return s;
		StringBuilder out = new StringBuilder();
		int last = 0;
		for (; amp >= 0; amp = s.indexOf('&', amp + 1)) {
			int semi = s.indexOf(';', amp);
			if (semi < 0 || !s.substring(amp + 1, semi).matches("#[0-9]+|#x[0-9a-fA-F]+|[A-Za-z][A-Za-z0-9]*"))
				continue;
			String ref = s.substring(amp + 1, semi);
			out.append(s, last, amp);
			if (ref.startsWith("#x"))
				out.appendCodePoint(Integer.parseInt(ref.substring(2), 16));
			else if (ref.startsWith("#"))
				out.appendCodePoint(Integer.parseInt(ref.substring(1)));
			else if (ref.equals("lt"))
				out.append('<');
			else if (ref.equals("gt"))
				out.append('>');
			else if (ref.equals("amp"))
				out.append('&');
			else if (ref.equals("quot"))
				out.append('"');
			else if (ref.equals("apos"))
				out.append('\'');
			else
				throw error("Unknown entity &" + ref + ";.");
			last = semi + 1;
		}
		return out.append(s, last, s.length()).toString();
	}

	private ParseException error(String message) {
		message = "Line " + lineNumber + ": " + message;
		if (callbacks != null)
			callbacks.onError(lineNumber, message);
		return new ParseException(222, message);
	}
}
