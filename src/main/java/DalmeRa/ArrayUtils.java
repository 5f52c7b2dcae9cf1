package DalmeRa;

/**
 * ArrayUtil under the name some files call it by.
 */
public class ArrayUtils extends ArrayUtil
{
}
