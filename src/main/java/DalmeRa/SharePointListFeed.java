/*
 * Lists the items of a SharePoint list. execute reads the caller's inputs and configures a
 * ListsClient with the connection, list name, included fields, paging, row limit, filter and
 * folder scope. It then sends one request and walks each returned row field by field. Every field
 * goes through emitField, which sets fixed output names, and is also output under its own name
 * when requested; each row ends with pushItem. Subclasses can widen the default fields through
 * getExtraFields or change the mapping by overriding emitField.
 */
package DalmeRa;

public class SharePointListFeed implements Operation, ListEventHandler {
	/**
	 * Sent as the included fields when the fields input is "all", and also split into the filter
	 * that decides which raw columns are output.
	 */
	private static final String ALL_FIELDS = "ID,_CheckinComment,_CopySource,_EditMenuTableEnd,_EditMenuTableStart,_HasCopyDestinations,_IsCurrentVersion,_Level,_ModerationComments,_ModerationStatus,_SharedFileIndex,_SourceUrl,_UIVersion,_UIVersionString,AssignedTo,Attachments,Author,BaseName,Body,BodyAndMore,BodyWasExpanded,CheckedOutTitle,CheckedOutUserId,CheckoutUser,Combine,Comments,ContentType,ContentTypeId,CorrectBodyToShow,Created,Created_x0020_By,Created_x0020_Date,Description,DiscussionLastUpdated,DiscussionTitle,DiscussionTitleLookup,DocIcon,DueDate,Duration,Edit,Editor,EmailReferences,EmailSender,EncodedAbsUrl,EndDate,EventCanceled,EventDate,EventType,Expires,fAllDayEvent,File_x0020_Size,File_x0020_Type,FileDirRef,FileLeafRef,FilenameMenuNoLink,FilenameNoLink,FileRef,FileSizeDisplay,fRecurrence,FSObjType,FullBody,GUID,HTML_x0020_File_x0020_Type,ID,Indentation,IndentLevel,InstanceID,IsCheckedoutToLocal,IsRootPost,ItemChildCount,Last_x0020_Modified,LessLink,LimitedBody,LinkCheckedOutTitle,LinkDiscussionTitle,LinkDiscussionTitleNoMenu,LinkFilename,LinkFilenameNoMenu,LinkTitle,LinkTitleNoMenu,Location,MasterPageDescription,MasterPageIcon,MasterSeriesItemID,MessageBody,MessageId,MetaInfo,Modified,Modified_x0020_By,MoreLink,Order,owshiddenversion,ParentFolderId,ParentLeafName,ParentVersionString,PercentComplete,PermMask,PersonImage,PersonViewMinimal,Priority,ProgId,QuotedTextWasExpanded,RecurrenceData,RecurrenceID,RelevantMessages,RepairDocument,ReplyNoGif,ScopeId,SelectFilename,SelectTitle,ServerUrl,ShortestThreadIndex,ShortestThreadIndexId,ShortestThreadIndexIdLookup,StartDate,Status,StatusBar,TaskGroup,TemplateUrl,ThreadIndex,Threading,ThreadingControls,ThreadTopic,TimeZone,Title,ToggleQuotedText,TrimmedBody,UID,UniqueId,URL,URLNoMenu,URLwMenu,VirusStatus,WorkflowInstanceID,WorkflowVersion,Workspace,WorkspaceLink,xd_ProgID,xd_Signature,XMLTZone,Notes";
	/**
	 * Requested in every case except "all" and "*"; emitField maps each of these columns to a
	 * fixed output name.
	 */
	private static final String DEFAULT_FIELDS = "Title,EncodedAbsUrl,_UIVersionString,Modified,ContentType,Editor,Author";
	/**
	 * Column names, possibly with surrounding spaces, whose raw values are output; null means only
	 * emitField's outputs unless allFieldsRequested is set.
	 */
	private String[] fieldFilter = null;
	/**
	 * Set by the "*" input; the included-fields setting is then empty and every returned column is
	 * output.
	 */
	private boolean allFieldsRequested = false;
	private int maxResults = -1;
	/**
	 * Kept from execute so saveAttachment, called back by the client, can store against the
	 * current call.
	 */
	private Caller request;

	public void execute(Caller request) throws DataException {
		this.request = request;

		String fields = "";
		ListsClient client = new ListsClient(this);

		SharePointHelper.applyConnection(request, client);

		if (Utils.usePlatformClient()) {
			Utils.initPlatform(request, null);
			client.config("UsePlatformHTTPClient=true");
		}

		// The list name, falling back to the library input.
		if (Utils.isEmpty(request.getInput("list"))) {
			client.setListName(request.getInput("library"));
		} else {
			client.setListName(request.getInput("list"));
		}

		// "all" is matched case-insensitively and "*" only exactly. Otherwise fields
		// "Status,Priority" sends "Status,Priority,Title,EncodedAbsUrl,…,Author" plus any extra
		// fields, with spaces turned into underscores. The filter is split from the raw input and
		// keeps its spaces.
		if (Utils.isEmpty(request.getInput("fields"))) {
			fields = DEFAULT_FIELDS + getExtraFields();
		} else if (request.getInput("fields").toLowerCase().equals("all")) {
			fields = ALL_FIELDS;
			fieldFilter = splitFields(ALL_FIELDS);
		} else if (request.getInput("fields").equals("*")) {
			allFieldsRequested = true;
		} else {
			fields = request.getInput("fields").replaceAll(" ", "_") + "," + DEFAULT_FIELDS + getExtraFields();
			fieldFilter = splitFields(request.getInput("fields"));
		}

		if (!Utils.isEmpty(request.getInput("viewid")))
			client.config("ViewId=" + request.getInput("viewid"));
		if (!Utils.isEmpty(request.getInput("queryoptions")))
			client.config("QueryOptions=" + request.getInput("queryoptions"));
		if (!Utils.isEmpty(request.getInput("subfolder")))
			client.config("Subfolder=" + request.getInput("subfolder"));
		if (!Utils.isEmpty(request.getInput("expandrecurrence")))
			client.config("ExpandRecurrence=" + request.getInput("expandrecurrence"));
		// The nextpage input carries the token and, after a newline, the page number written to
		// the NextPage output. "tok\n2" resumes at tok with pageCount 3, and a token alone leaves
		// pageCount at 1.
		int pageCount = 1;
		if (!Utils.isEmpty(request.getInput("nextpage"))) {
			String[] nextPageParts = Utils.split(request.getInput("nextpage"), "\n");
			client.setNextPage(nextPageParts[0]);
			if (nextPageParts.length == 2) {
				pageCount = Utils.parseInt(nextPageParts[1]) + 1;
			}
		}

		if (!Utils.isEmpty(request.getInput("filter"))) {
			client.setQuery(request.getInput("filter"));
		}

		// Reset on each call; -1 leaves RowLimit unset.
		maxResults = -1;
		if (!Utils.isEmpty(request.getInput("maxresults"))) {
			maxResults = Utils.parseInt(request.getInput("maxresults"));
		}
		if (maxResults != -1) {
			client.config("RowLimit=" + maxResults);
		}

		// HttpCookies is read before IncludedFields is set and written back after it, so the
		// cookies the client held beforehand outlast that setting.
		String cookies = client.config("HttpCookies");

		// Set the extra properties.
		client.config("IncludedFields=" + fields);

		// Reset the cookies.
		if (!Utils.isEmpty(cookies))
			client.config("HttpCookies=" + cookies);

		//Folder option
		if (!Utils.isEmpty(request.getInput("folderoption"))) {
			// Matched in lower case; an empty, "filesandfolders" or unrecognized value sets no
			// Scope.
			String folderOption = request.getInput("folderoption").toLowerCase();
			if (folderOption.equals("filesonly"))
				client.config("Scope=FilesOnly");
			else if (folderOption.equals("filesandfolders"))
				;//Nothing to set
			else if (folderOption.equals("recursive"))
				client.config("Scope=Recursive");
			else if (folderOption.equals("recursiveall"))
				client.config("Scope=RecursiveAll");
		}

		//Execute the request.
		try {
			// On failure the attempt is logged and rethrown as ListQueryException, so afterRequest
			// runs only after a successful send.
			client.sendRequest();
		} catch (ServiceCallException se) {
			SharePointHelper.logFailure(request, client, se);
			throw new ListQueryException(se);
		}
		SharePointHelper.afterRequest(request, client);

		for (int i = 0; i < client.getRowCount(); i++) {
			for (int counter = 0; counter < client.getFieldCount(i); counter++) {
				// selectField makes field counter of row i current, and the name and value getters
				// below then read that selected field.
				client.selectField(i, counter);
				String column = client.getFieldName(i);
				// Removes every "ows_" in the name, e.g. "ows_Title" becomes "Title".
				column = column.replaceAll("ows_", "");
				String columnValue = client.getFieldValue(i);

				emitField(request, column, columnValue);

				// A column handled by emitField can also be output again here under its own name
				// when the filter or "*" selects it.
				if (isFieldRequested(column) || allFieldsRequested) {
					request.setOutput(Utils.toOutputName(column), columnValue);
				}

			}
			// The token is written with a newline and the page number, the form the nextpage input
			// parses back.
			if (!Utils.isEmpty(client.getNextPageToken())) {
				request.setOutput(Utils.toOutputName("NextPage"), client.getNextPageToken() + "\n" + (pageCount++));
			}
			request.pushItem();
		}
	}

	public String getDescription() {
		return buildInfo();
	}

	protected String buildInfo() {
		return "<rsb:info desc='Lists all the items in a list on a SharePoint site.'>"
				+ InfoFragments.connectionInputs(SharePointHelper.CONNECTION_INFO) 
				+ SharePointHelper.LIST_INFO 
				+ SharePointHelper.AUTH_INFO
				+ InfoFragments.PROXY_INFO
				+ InfoFragments.LOG_INFO
				+ "<input name=fields    \t\tdesc='Comma separated list of item fields that should be included in the results. Use \"*\" to list all available fields.'/>"
				+ "<input name=filter        desc='The filter used to search the items. Use CAML query string.'/>"
				+ "<input name=queryoptions  desc='The full QueryOptions element to submit to SharePoint.'/>"
				+ "<input name=subfolder     desc='The subfolder url of the specified list. This must contain the path to the folder which will include the List value. For instance \"List1/SubFolder1\". Set to \"*\" to get all.'/>"
				+ "<input name=maxresults    desc='The maximum number of results for the service to return per request. Default -1 means get all.' default='-1' />"
				+ "<input name=expandrecurrence    desc='Wheter or not to expand recurrence on calendar events. Enter either true or false.' default='False' />"
				+ "<input name=nextpage      desc='The next page token of this page.' />"
				+ "<input name=folderoption  desc='How to handle folders. Use either FilesOnly, FilesAndFolders, Recursive, or RecursiveAll.' default='RecursiveAll' />"
				+ "<input name=viewid        desc='An optional view id to specify when retrieving data.' />"
				+ "<output name=title        desc='The title of the item.'/>"
				+ "<output name=id           desc='The ID of the item.' />"
				+ "<output name=modifiedby   desc='The person who modified the item.'/>"
				+ "<output name=createdby    desc='The person who created the item.'/>"
				+ "<output name=created      desc='The date when the item was created.'/>"
				+ "<output name=modified     desc='The date when the item was modified.'/>"
				+ "<output name=version      desc='The version of the item.'/>"
				+ "<output name=contenttype  desc='The content type of the item.'/>"
				+ "<output name=moderationstatus  desc='The moderation status of the item.'/>"
				+ "<output name=nextpage      desc='The next page token of current result page.' />"
				+ "</rsb:info>";
	}

	/**
	 * Appended directly after DEFAULT_FIELDS, so an override must begin with a comma: ",Status"
	 * yields "…,Author,Status".
	 */
	protected String getExtraFields() {
		return "";
	}

	/**
	 * Compares the lower-cased name against fixed columns and sets the matching output. editor and
	 * author lose their lookup prefix, and _moderationstatus codes 0, 1 and 2 become Approved,
	 * Rejected and Pending; any other code sets nothing.
	 */
	protected void emitField(Caller request, String fieldName, String fieldValue) throws DataException {
		String fld = fieldName.toLowerCase();
		if (fld.equals("id"))
			request.setOutput(Utils.toOutputName("id"), fieldValue);
		else if (fld.equals("title"))
			request.setOutput(Utils.toOutputName("title"), fieldValue);
		else if (fld.equals("editor"))
			request.setOutput(Utils.toOutputName("modifiedby"), stripLookupPrefix(fieldValue));
		else if (fld.equals("author"))
			request.setOutput(Utils.toOutputName("createdby"), stripLookupPrefix(fieldValue));
		else if (fld.equals("created"))
			request.setOutput(Utils.toOutputName("created"), fieldValue);
		else if (fld.equals("modified"))
			request.setOutput(Utils.toOutputName("modified"), fieldValue);
		else if (fld.equals("_uiversionstring"))
			request.setOutput(Utils.toOutputName("version"), fieldValue);
		else if (fld.equals("contenttype"))
			request.setOutput(Utils.toOutputName("contenttype"), fieldValue);
		else if (fld.equals("encodedabsurl"))
			request.setOutput(Utils.toOutputName("absurl"), fieldValue);
		else if (fld.equals("_moderationstatus"))
			if(fieldValue.equals("0")) {
				request.setOutput(Utils.toOutputName("moderationstatus"), "Approved");
			} else if(fieldValue.equals("1")) {
				request.setOutput(Utils.toOutputName("moderationstatus"), "Rejected");
			} else if(fieldValue.equals("2")) {
				request.setOutput(Utils.toOutputName("moderationstatus"), "Pending");
			}
	}

    /**
     * These callbacks do nothing; rows are read from the client after sendRequest returns.
     */
    public void onMessage(String message) {
    	
    }
    
    public void onRowStart(int row, String rowId) {
   
    }

	public void onRowField(int row, String fieldName, String fieldValue, String rowId) {
	 
    }

	/**
	 * saved is an in/out flag: its current value goes to AttachmentStore.save and the result is
	 * written back. Any Throwable is swallowed, leaving the flag as it was.
	 */
	public void saveAttachment(byte[] data, String rowId, String fileName, String contentType, boolean[] saved) {
		try {
			saved[0] = AttachmentStore.save(request, data, saved[0]);
		} catch (Throwable t) {
			//ignore error
		}
 	}
	
	public void onNotice(String notice) {
		//Do nothing.
	}

	/**
	 * Matches the exact, case-sensitive column name against each filter entry after trimming it,
	 * so "Title, Status" matches "Status"; a null filter matches nothing.
	 */
	private boolean isFieldRequested(String value) {
		if (fieldFilter != null) {
			for (int i = 0; i < fieldFilter.length; i++)
				if (value.equals(fieldFilter[i].trim()))
					return true;

		}

		return false;
	}

	private String[] splitFields(String fields) {
		return fields.split(",");
	}

	/**
	 * Strip off the id prefix that SharePoint prepends to certain lookup fields (e.g. Editor, Author)
	 *
	 * @param field The fieldvalue to strip the id value from
	 * @return A stripped field, without the id prefix
	 */
	static String stripLookupPrefix(String field) {
		// Returns the text after the first ";#", e.g. "7;#Name" gives "Name" and "3;#a;#b" gives
		// "a;#b"; empty or prefix-free values come back unchanged.
		if (Utils.isEmpty(field))
			return field;
		else {
			final String sep = ";#";
			int sepIndex = field.indexOf(sep);
			if (sepIndex >= 0) {
				return field.substring(sepIndex + sep.length());
			} else
				return field;
		}
	}

}
