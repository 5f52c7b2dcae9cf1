package DalmeRa;

/**
 * Keeps an attachment handed to a list feed's saveAttachment: it is added, base64 encoded, to the
 * request's current output row as another value of sps:attachment.
 */
public class AttachmentStore
{
	/** Returns true once the data is kept; saved is what the request reported so far. */
	public static boolean save(Caller request, byte[] data, boolean saved) throws DataException
	{
		if (data == null)
			return saved;
		request.setOutput("sps:attachment#", java.util.Base64.getEncoder().encodeToString(data));
		return true;
	}
}
