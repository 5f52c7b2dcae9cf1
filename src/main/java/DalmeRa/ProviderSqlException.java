package DalmeRa;

import java.sql.SQLException;

/**
 * An error of the provider seen through JDBC.
 */
public class ProviderSqlException extends SQLException
{
    public ProviderSqlException(String message)
    {
        super(message);
    }
}
