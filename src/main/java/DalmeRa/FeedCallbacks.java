package DalmeRa;

/**
 * What XmlParser calls back while it reads a document (FeedParser implements it).
 */
public interface FeedCallbacks
{
    void startElement(String namespace, String localname, String elementId, boolean hasAttributes);

    void endElement(String namespace, String localname, String elementId, boolean isEmpty);

    /** Attributes of the current element; "CDATA" carries a CDATA section's text. */
    void setAttributeValue(String name, String value);

    void onNamespacePrefix(String prefix, String namespaceUri);

    void onText(String text);

    void onCdata(String data);

    void onWhitespace(String space);

    void onProcessingInstruction(String data);

    void onDtd(String data);

    void onError(int line, String message);
}
