package DalmeRa;

/**
 * Receives what ListsClient reads while a request runs: messages, each row and field; and
 * attachments (the handler sets element 0 of saved when it kept the data).
 */
public interface ListEventHandler
{
	void onMessage(String message);

	void onRowStart(int row, String rowId);

	void onRowField(int row, String fieldName, String fieldValue, String rowId);

	void saveAttachment(byte[] data, String rowId, String fileName, String contentType, boolean[] saved);

	void onNotice(String notice);
}
