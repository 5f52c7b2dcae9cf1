package DalmeRa;

import java.io.InputStreamReader;

/**
 * An ItemWriter that also reads an item back: write serializes the caller's row, read fills the
 * caller's output from the serialized text. prepare resets the serializer before either.
 */
public abstract class AbstractSerializer extends ItemWriter
{
    public abstract void reset();

    public abstract void read(InputStreamReader reader) throws DataException;

    protected void prepare()
    {
        reset();
    }

    public Caller getCaller()
    {
        return caller;
    }
}
