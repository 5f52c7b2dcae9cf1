package DalmeRa;

/**
 * BooleanParser's helpers under the name some files call them by.
 */
public class BooleanUtil extends BooleanParser
{
}
