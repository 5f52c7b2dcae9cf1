package DalmeRa;

/**
* 
* Provides the implementation for the following operations only:
* <br />UPSERT<br />
*/
public class UpsertOperation extends OperationBase
{
    public UpsertOperation()
    {
        operation = "UPSERT";
    }

    public UpsertOperation( SessionContext session )
    throws Exception
    {
        super( session );

        // Initialize
        operation = "UPSERT";
    }

    /**
     * Returns a fresh instance from the no-argument constructor, so it has the UPSERT operation
     * but no session.
     */
    @Override
    protected TableInfo createInstance()
    {
        return new UpsertOperation();
    }
}
