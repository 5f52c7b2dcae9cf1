/*
 * Subclasses ContentWriter without adding or overriding any members.
 */
package DalmeRa;

class ContentWriterBase extends ContentWriter
{
}
