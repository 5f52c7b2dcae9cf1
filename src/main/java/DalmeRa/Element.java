package DalmeRa;

/**
 * One setting handed to a parser: "Name" asks for its value, "Name=value" sets it.
 */
public class Element
{
	private final String name;

	private final String value;

	public Element( String setting )
	{
		int eq = setting.indexOf( '=' );

		name = ( eq < 0 ? setting : setting.substring( 0, eq ) ).trim();
		value = eq < 0 ? null : setting.substring( eq + 1 ).trim();
	}

	/** True if the setting has this name (case ignored). */
	public boolean is( String settingName )
	{
		return name.equalsIgnoreCase( settingName );
	}

	/** True if a value is given, so the setting is to be changed. */
	public boolean isSet()
	{
		return value != null;
	}

	/** The value given as a boolean. */
	public boolean enabled()
	{
		return BooleanUtil.parse( value );
	}

	public String name()
	{
		return name;
	}

	public String value()
	{
		return value;
	}
}
