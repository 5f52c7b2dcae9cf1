package DalmeRa;

/**
 * One attribute of an XmlNode: its name as written (with any prefix, e.g. xs:type) and its value
 * with entities decoded.
 */
public class XmlAttribute {
	public String name;
	public String value;

	public XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
