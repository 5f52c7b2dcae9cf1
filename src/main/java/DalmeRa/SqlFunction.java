package DalmeRa;

/**
 * A SQL function that gives its description as getDescriptionXml.
 */
public abstract class SqlFunction extends BaseFunction {

	public abstract String getDescriptionXml();

	public String getInfo() {
		return getDescriptionXml();
	}
}
