package DalmeRa;

/**
 * The base of settings objects: they can be cloned field by field.
 */
public class SettingsBase implements Cloneable
{
}
