package DalmeRa;

/**
 * Marks an object that owns an engine holding its settings (SmtpClient and its SmtpEngine).
 */
public interface ConfigurableObject
{
}
