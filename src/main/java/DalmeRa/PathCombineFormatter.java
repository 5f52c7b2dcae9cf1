/*
 * Formatter that joins the attribute value, as a base path, with the first argument. An argument
 * starting with '/' is returned as is, and a base starting with '~' is walked segment by segment.
 * Anything else goes to Utils.combinePath.
 */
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

		String result = "";
		if (args.length < 1)
			throw new QueryException(Utils.getName(this), "You must set one parameter.");
		
		String basePath = input, path = args[0];
		//
		// Gets two path strings and combines them
		//
		if (path.startsWith("/"))
			return (path);
		else if (basePath.startsWith("~"))
		{
			// Example: base "~/a/b/" with path "../c/" trims to "~/a/b", the ".." drops to "~/a",
			// "c" gives "~/a/c", and the path's trailing slash is restored, giving "~/a/c/".
			basePath = trimTrailing(basePath, '/');
			String[] parts = path.split("/");
			for (int pos = 0; pos < parts.length; pos++)
			{
				if (parts[pos].equals(".."))
					basePath = basePath.lastIndexOf('/') < 0 ? basePath : basePath.substring(0, basePath.lastIndexOf('/'));
				else
					basePath+= "/" + parts[pos];
			}
			if (path.endsWith("/") && !basePath.endsWith("/"))
				basePath += "/";
			result = basePath;
		}
		else
		{	result = Utils.combinePath(basePath, path);
		}
		
		return(result);
	}
	
	/**
	 * Removes every trailing ch, so "~//" becomes "~".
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
