package DalmeRa;

/**
 * A formatter that gives its description as getDescriptionXml.
 */
public abstract class StringFormatter extends AttributeFunctionBase {

	public abstract String getDescriptionXml();

	public String getInfo() {
		return getDescriptionXml();
	}
}
