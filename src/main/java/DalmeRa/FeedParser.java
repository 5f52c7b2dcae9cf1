package DalmeRa;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides facilities for parsing a feed item by item
 * (RSS item or Atom entry).
 */
public class FeedParser implements FeedCallbacks 
{
    // Internal parsing state
    private Context context;
    /**
     * Once aborted is set or errorCode is non-null, parseBytes, parseString and endElement stop
     * handling input; nothing in this class resets either.
     */
    private boolean aborted = false;
    private String errorCode = null;
    private String errorMessage = null;
    /**
     * Keyed by element local name only, so same-named elements anywhere in the document share one
     * entry; cleared after each item is emitted.
     */
    private Hashtable cdataValues = new Hashtable();

    /**
     * Public and changed by parsing: it becomes "atom:" once an Atom root or a parsed entry
     * fragment is seen, and stays so for later input.
     */
    public String prefix = "rss:";
    /**
     * Stays -1 until startElement sees a channel, feed or entry element; until then itemElement is
     * null, so endElement never treats an element as an item.
     */
    private int feedType = -1;
    private String itemElement;
    private String itemParent;

    private long itemCount = 0;
    /**
     * -1 means no limit; 0 skips every item. The limit is checked before each parse call and again
     * before each item is emitted.
     */
    private long maxItems = -1;
    public  boolean strict = true;
    private XmlParser parser;

    private static final int FEED_ATOM = 2;
    private static final int FEED_RSS = 1;
	    
    private ScratchBuffer scratch = new ScratchBuffer();
    
    /**
     * Default constructor, without a <code>Context</code> object, only useful for parsing
     * a feed by item.
     */
    FeedParser()
    {
    	// endElement dereferences context, so a parser built here can only serve parseFeed and
    	// emitChildren, not streaming parses.
    	this.context = null;
    	// This object is passed as both callback arguments; the tree is built so endElement can
    	// read the finished node with its children.
    	parser = new XmlParser(this, this);
        parser.setBuildTree(true);
    }

    /**
     * Constructor 
     * @param context <code>Context</code> object associated with the reader.
     */
    FeedParser(Context context)
    {
    	this.context = context;
        parser = new XmlParser(this, this);
        parser.setBuildTree(true);
    }    
    
    /**
     * Parses some bytes in the stream and calls out to 
     * allow us to process them
     */
    public void parseBytes(byte[] buffer)
    {
      try
      {
          // Calls after the item limit, a recorded error or an abort return silently instead of
          // raising.
          if( (maxItems != -1 && itemCount >= maxItems) 
                  || (errorCode != null) || aborted)
            return;
          String xml = NameMatcher.decode(buffer);
          parser.parse(xml);
      }
      catch( ParseException e )
      {
          // Parse failures are recorded, not thrown; callers must check getErrorCode afterwards.
          errorCode = "rsb:parse";
          errorMessage = "Could not parse the incoming feed, error on line :" + parser.lineNumber + " Error: " + ParseException.messageOf(e);
      }
      return;         
    }

    /**
     * Parse a string of feed text
     * @param buffer The string of text
     */
    public void parseString( String buffer )
    {
        try
        {
            if( (maxItems != -1 && itemCount >= maxItems) || (errorCode != null) || aborted)
            return;
            parser.parse( buffer );
        }
        catch( ParseException e )
        {
            errorCode = "rsb:parse";
            errorMessage = "Could not parse the incoming feed, error on line :" + parser.lineNumber + " Error: " + ParseException.messageOf(e);
        }
        return;
    }
    
    /**
     * Stores CDATA values by the local name of the current element.
     * @param name attribute name
     * @param value attribute value to be stored
     */
    public void setAttributeValue(String name, String value)
    {
    	// Only the attribute named CDATA is kept, stored under the current node's local name and
    	// replacing any earlier value for that name.
    	if(name.equals("CDATA"))
    	{
    		cdataValues.put(parser.currentNode.getLocalName(), value);
    	}
    }

    /**
     * Error callback; not used by this parser.
     */
    public void onError(int line, String message) {}
    /**
     * Character data callback; not used by this parser.
     */
    public void onText(String text) {}
    /**
     * Binary data callback; not used by this parser.
     */
    public void onBinary(byte[] byteStream) {}
    /**
     * Callback taking a name and a list of values; not used by this parser.
     */
    public void onValues(String name, String[] values) {}
    /**
     * White space callback; not used by this parser.
     */
    public void onWhitespace(String space) {}
    /**
     * Processing instruction callback; not used by this parser.
     */
    public void onProcessingInstruction(String data) {}
    /**
     * DTD callback; not used by this parser.
     */
    public void onDtd(String dataList) {}
    /**
     * CDATA callback; not used by this parser.
     */
    public void onCdata(String data) {}

    /**
     * Emit the children of a feed node
     * @param context The item, which is where the parsed stuff is stored to
     * @param node The node, which is the xml node containing the info
     */
    public void emitChildren( Item context, XmlNode node )
    {
        // An empty path makes each child use the default prefix or its own, as a top-level column.
        Vector children = node.getChildren();
        for(int i=0; i < children.size(); i++)
            emitElement("", context, (XmlNode) children.elementAt(i) );
    }

    /**
     * Parse a feed fragment into the given item
     */
    public void parseFeed(Item context, String stuff) throws QueryException
    {
        try {
            // A separate parser, so the streaming parser's tree and position are untouched.
            XmlParser itemParser = new XmlParser(null, new Object());
            itemParser.setBuildTree(true);
            itemParser.parse(stuff);
            XmlNode dom = itemParser.selectNode("/");
            // A bare entry root switches this parser to Atom mode for the rest of its life;
            // feedType and prefix are not restored.
            if( dom.getQualifiedName().equals("entry") )
            {
                // Fake the feed root
                feedType = FEED_ATOM;
                itemElement = "entry";
                itemParent = "";
                prefix = "atom:";
            }
            emitChildren( context, dom );
        }
        catch(Exception e) {
            throw new QueryException("rsb:feed_parser", "Examplesoft feed parser could not parse an item in the feed.");
        }
    }

    /**
     * Emit a feed element into the item
     */
    private void emitElement(String where, Item item, XmlNode node)
    {
        // A QueryException while storing a column stops this element and its remaining children
        // silently; columns already stored are kept.
        try {
            int emitValue = 1;
            String customel = "";
            int emitAttributes = 1;
            String column, value;
            // Position of the prefix separator in the qualified name; -1 means the element has no
            // prefix.
            int indx = node.getQualifiedName().indexOf(":");
		    		
            // An empty path marks a top-level child. Example: with prefix "rss:", an enclosure
            // element with a url attribute gives columns "rss:enclosure" and "rss:enclosure@url".
            if( where.equals("") ) {
                // Use the default prefix unless the element has its own
                if( indx == -1 )
                    column = prefix + node.getLocalName();
                else {
                    column = node.getQualifiedName();
                    // Records the element's own prefix on the item so its columns keep that
                    // prefix.
                    item.addNamespace(column.substring(0,indx), node.getNamespaceUri());
                }
            } else
                column = where + node.getLocalName();
			    	
            value =  node.text.toString();

            if( cdataValues.get(node.getLocalName()) == null )
                customel = "";
            else
                customel = (String) cdataValues.get(node.getLocalName());

            // Children get paths built from this one, e.g. name under atom:author becomes
            // "atom:author_name".
            String subpath = column + "_";

            if( feedType == FEED_ATOM ){
                // Atom feed -- including and excluding elements
                if( column.equals("atom:content_properties") ) {
                    // Emit the properties without this element's value, attributes or path
                    emitValue = 0;
                    emitAttributes = 0;
                    // An empty subpath makes the children emit as top-level columns with their own
                    // prefix instead of under "atom:content_properties_".
                    subpath="";
                }
            }

            // Atom content holding XML does not emit its own value or attributes
            for(int i = 0; i < node.attributes.size(); i ++) {
                XmlAttribute attr = (XmlAttribute)node.attributes.get(i);
                String attName = attr.name;
                String attVal = attr.value;

                if( feedType == FEED_ATOM ) {
                    // Atom feed -- including and excluding elements
                    if( column.equals("atom:content") && attName.equals("type") &&
                        attVal.equals("application/xml") ) {
                        // Turns off the value and every attribute of atom:content, wherever the
                        // type attribute falls in the list, because this pass runs before any
                        // attribute is stored.
                        emitValue = 0;
                        emitAttributes = 0;
                    }
                }
            }

            for(int i = 0; emitAttributes != 0 && i < node.attributes.size(); i ++) {
                XmlAttribute attr = (XmlAttribute)node.attributes.get(i);
                    String attName = attr.name;
                    String attVal = attr.value;

                // Attributes lacking a name or a value are skipped.
                if( attName == null || attVal == null)
                    continue;

                // Emit the attribute as a column of the item
                item.putAttr(column + "@" + attName, attVal);
            }

            Vector kids = node.getChildren();

            // Children are emitted before the element's own value, so descendants' columns are
            // written first.
            if( kids.size() > 0 ) {
                for(int i=0; i < kids.size(); i++)
                    emitElement( subpath, item, (XmlNode) kids.elementAt(i) );
            }

            // Emit the element value as a column of the item
            if( emitValue != 0 )
                item.putAttr(column, value);

        }  catch(QueryException e) {
            // Ignored
        }
    }

    /**
     * Called when an element is ended.  Necessary to handle when we are at
     * the end of an element and need to handle the stuff for this element we were just in.
     * @param namespace namespace of the element we just left
     * @param localname name of the element we just left
     * @param elementId name of the element we just left, as written
     * @param isEmpty whether the element is empty
     */
    public void endElement(String namespace, String localname, String elementId, boolean isEmpty)
    {
        // Relies on the parser still pointing at the node being closed, with its children already
        // built.
        XmlNode xmlNode = parser.currentNode;
        // The same input item is reused for every entry and cleared after each emit.
        Item item = context.getInputItem();
        String name = xmlNode.getLocalName();
        String namespaceURI = xmlNode.getNamespaceUri();

        // Registered on every closing tag, whatever the feed type.
        item.addNamespace("atom", "http://www.w3.org/2005/Atom");

        if (name.equals(itemElement))
        {
            // We are in the end of an item, so output the item.
            if( (maxItems != -1 && itemCount >= maxItems) 
                || (errorCode != null) || aborted)
                return;

            // The count rises before emitting, so an item that fails in emitItem still counts
            // toward maxItems.
            itemCount ++;
            Vector kids = xmlNode.getChildren();

            for(int i=0; i < kids.size(); i++)
                emitElement("", item, (XmlNode) kids.elementAt(i) );

            // Cleared before emitItem, so CDATA values never carry over to the next item.
            cdataValues.clear();
            try {
                // An AbortException only sets aborted; any other QueryException records its code
                // and message. Either way later items are skipped.
                context.emitItem(item);
            }
            catch(AbortException abort) { aborted = true; } catch(QueryException exc) {
                errorCode = exc.getCode();
                errorMessage = exc.getMessage();
            }
            // Columns are cleared even after a failed emit; a failure to clear is ignored.
            try { item.clearAttrs("*"); } catch(QueryException exc2){}
        }
        else if (name.equalsIgnoreCase("ecode") && (namespaceURI.equalsIgnoreCase("http://www.examplesoft.example/ns?RsbOps/v2/")) )
        {
            // Error code and message elements in this namespace are read from the document being
            // parsed.
            errorCode = xmlNode.text.toString();
        }
        else if (name.equalsIgnoreCase("emessage") && (namespaceURI.equalsIgnoreCase("http://www.examplesoft.example/ns?RsbOps/v2/")) )
        {
            errorMessage = xmlNode.text.toString();
        }
        else if (xmlNode.getParent() != null && xmlNode.getParent().getLocalName().equals(itemParent))
        {
            // Elements directly under the feed root, outside items, go to the output item rather
            // than the input item.
            Item infoItem = context.getOutputItem();
            // Matched by qualified name, so a prefixed info element is emitted like any other
            // element.
            if( xmlNode.getQualifiedName().equals("info") )
                writeInfo( infoItem, xmlNode );
            else
            {
                emitElement("", infoItem, xmlNode);
            }
        }
    }

    /**
     * Write the contents of the "info" element
     * @param item the Metadata item object
     * @param xnode the xml node of the "info" element
     */
    private void writeInfo( Item item, XmlNode xnode )
    {
        for(int i = 0; i < xnode.attributes.size(); i ++)
        {
            XmlAttribute attr = (XmlAttribute)xnode.attributes.get(i);
            String attName = attr.name;
            String attVal = attr.value;
            
            // Each attribute becomes an "info:operation@" column, e.g. name="x" gives
            // info:operation@name = x.
            item.setAttrQuietly("info:operation@" + attName, attVal);
        }
        
        Vector children = xnode.getChildren();
        for(int i=0; i < children.size(); i++)
        {
            XmlNode xchild = (XmlNode) children.elementAt(i);
            if(  xchild.getLocalName().equals("input") 
              || xchild.getLocalName().equals("output")
              || xchild.getLocalName().equals("attr") )
            {
                // A fresh table per child. Example: an input element with only name='id' yields
                // info:input@name=id, @description and @default empty, @xs:type=string,
                // @key=false; they are added in hash order.
                Hashtable hashOpInfo = new Hashtable();
                String prefix = "info:" + xchild.getLocalName();
                collectAttribute("name", xchild.attributes, "", hashOpInfo, prefix);
                collectAttribute("description", xchild.attributes, "", hashOpInfo, prefix);
                collectAttribute("default", xchild.attributes, "", hashOpInfo, prefix);
                // A missing xs:type defaults to string and a missing key to false; other missing
                // attributes default to empty.
                collectAttribute("xs:type", xchild.attributes, "string", hashOpInfo, prefix);
                collectAttribute("key", xchild.attributes, "false", hashOpInfo, prefix);
                String varName;
                String varValue;
                for(Enumeration e = hashOpInfo.keys() ; e.hasMoreElements() ;)
                {
                    varName = (String) e.nextElement();
                    varValue = (String) hashOpInfo.get(varName);
                    
                    item.addAttr(varName, varValue);
                }
            }
        }
    }
    
    /**
     * A convenience function for handling the auto-capture of a given attribute.
     * @param attName The name of the attribute we're looking for.
     * @param searchSpace The collection we're searching through.
     * @param defVal The default value, if the attribute value was not specified.
     * @param hash The hashtable we are collecting the atributes into.
     * @param prefix The prefix to use.
     */
    private void collectAttribute(String attName, Vector searchSpace, String defVal, Hashtable hash, String prefix)
    {
        int i;
        for(i = 0; i < searchSpace.size(); i ++) {
            XmlAttribute attr = (XmlAttribute)searchSpace.elementAt(i);
            String name = attr.getName();
            
            // Compares the full attribute name, so "xs:type" matches only when written with that
            // exact prefix.
            if( name.equals(attName) )
            {
                String attValue = attr.getValue();
                hash.put(prefix + "@" + attName, attValue);
                break;
            }
        }
        // The loop ends early only on a match, so i reaching the end means the attribute is
        // absent.
        if( i >= searchSpace.size() )
            hash.put(prefix + "@" + attName, defVal);
    }

    /**
     * Called when an element's opening tag is read.
     * @param namespace namespace of the element we just entered
     * @param localname name of the element we just entered
     * @param elementId name of the element we just entered, as written
     * @param hasAttributes whether the element has attributes
     */
    public void startElement(String namespace, String localname, String elementId, boolean hasAttributes)
    {
        // Investigate the first node we find to determine if
        // we are dealing with RSS-like or Atom-like
        if( feedType == -1 ) {
            // Only the first channel, feed or entry element decides the type; startElement never
            // changes it afterwards, and earlier elements such as an rss root leave it undecided.
            if( localname.equals("channel") ) {
                // RSS Feed
                feedType = FEED_RSS;
                itemElement = "item";
                itemParent = "channel";
            } else if(localname.equals("feed")) {
                // Atom feed
                feedType = FEED_ATOM;
                itemElement = "entry";
                itemParent = "feed";
                prefix = "atom:";
            } else if(localname.equals("entry")) {
                // Single-atom-entry feed
                feedType = FEED_ATOM;
                itemElement = "entry";
                // itemParent is empty because the entry itself is the root.
                itemParent = "";
                prefix = "atom:";
            }
        }
    }

    /**
     * Namespace prefix callback; not used by this parser.
     * @param prefix the prefix mapped to a namespace
     * @param namespaceUri the namespace URI mapped to the prefix
     */
    public void onNamespacePrefix(String prefix, String namespaceUri) {}
    
    /**
     * Get error code.
     * @return the error code
     */
    public String getErrorCode()
    {
        return errorCode;
    }

    /**
     * Get Error Message.
     * @return the error message
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }
   
    /**
     * Sets the maximum number of items to parse; -1 means no limit.
     */
    public void setMaxItems(long max)
    {
        // Takes effect on the next parse call or item end; 0 stops all items.
        maxItems = max;
    }
}
