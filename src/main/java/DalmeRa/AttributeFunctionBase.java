package DalmeRa;

/**
 * A formatter: works on an attribute value, as in [item.attr | name(args)].
 */
public abstract class AttributeFunctionBase implements Function {
}
