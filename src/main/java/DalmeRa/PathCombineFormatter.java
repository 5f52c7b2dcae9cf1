package DalmeRa;

public class PathCombineFormatter  extends FormatterBase implements Function {
	
	public String getInfo() {
		return "<rsb:info title='[rss:attr | pathcombine(path)]'" +
				
				"desc='Combines two path strings.'>" +
				
				"<ns prefix='Path'           name=http://www.vendor.example/formatters/path />" +
				
				"<input value='path' desc='The path to be combined with the path represented by the attribute value.' required='true'/>" +
				"<output desc='The combined path.' /></rsb:info>";
	}

	
	@Override
	public String format(String input, String[] args) throws QueryException {

		String mystring = "";
		if (args.length < 1)
			throw new QueryException(Utils.getName(this), "You must set one parameter.");
		
		String BASEPATH = input, PATH = args[0];
		//
		// Gets two path strings and combines them
		//
		if (PATH.startsWith("/"))
			return (PATH);
		else if (BASEPATH.startsWith("~"))
		{
			BASEPATH = trimTrailing(BASEPATH, '/');
			String[] strslash = PATH.split("/");
			for (int pos = 0; pos < strslash.length; pos++)
			{
				if (strslash[pos].equals(".."))
					BASEPATH = BASEPATH.lastIndexOf('/') < 0 ? BASEPATH : BASEPATH.substring(0, BASEPATH.lastIndexOf('/'));
				else
					BASEPATH+= "/" + strslash[pos];
			}
			if (PATH.endsWith("/") && !BASEPATH.endsWith("/"))
				BASEPATH += "/";
			mystring = BASEPATH;
		}
		else
		{	mystring = Utils.combinePath(BASEPATH, PATH);
		}
		
		return(mystring);
	}
	
	/**
	 * Removes every trailing copy of ch: "a//" gives "a".
	 */
	private String trimTrailing(String str, char ch) {
		String res = str;
		for (int i = str.length() - 1; i >= 0; i--) {
			if (str.charAt(i) == ch)
				res = res.substring(0, res.length() - 1);
			else
				break;
		}
		return res;
	}
	
}
