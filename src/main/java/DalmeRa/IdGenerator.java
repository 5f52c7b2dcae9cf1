package DalmeRa;

import java.util.UUID;

/**
 * Unique ids.
 */
public class IdGenerator
{
    /**
     * A new random UUID as text.
     */
    public static String newId()
    {
        return UUID.randomUUID().toString();
    }
}
