package DalmeRa;

/**
 * spsListDocuments: the list-items feed over a document library, with the file's size, type,
 * check-in comment and the user it is checked out to.
 */
public class DocumentListFeed extends SharePointListFeed
{
	protected String getExtraFields()
	{
		return ",FileLeafRef,File_x0020_Size,File_x0020_Type,_CheckinComment,CheckoutUser";
	}

	protected void emitField(Caller request, String fieldName, String fieldValue) throws DataException
	{
		super.emitField(request, fieldName, fieldValue);
		String fld = fieldName.toLowerCase();
		if (fld.equals("file_x0020_size"))
			request.setOutput(Utils.toOutputName("filesize"), stripLookupPrefix(fieldValue));
		else if (fld.equals("file_x0020_type"))
			request.setOutput(Utils.toOutputName("filetype"), fieldValue);
		else if (fld.equals("_checkincomment"))
			request.setOutput(Utils.toOutputName("checkincomment"), stripLookupPrefix(fieldValue));
		else if (fld.equals("checkoutuser"))
			request.setOutput(Utils.toOutputName("checkedoutto"), stripLookupPrefix(fieldValue));
		else if (fld.equals("fileleafref"))
			request.setOutput(Utils.toOutputName("name"), stripLookupPrefix(fieldValue));
	}
}
