package DalmeRa;

/**
 * ItemWriter under the name ContentWriterBase extends: writes the caller's item in its format.
 */
public class ContentWriter extends ItemWriter
{
}
