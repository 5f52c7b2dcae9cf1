package DalmeRa;

class CsvValue {
	public String name;
	public String rawValue;

	/**
	 * Removes the escaping from the value.
	 * @return The value in a un-escaped form
	 */
	public String unescape() {
		// A null or empty raw value gives null, not "".
		if (TextUtils.isEmpty(rawValue))
			return null;
		
		StringBuffer resultBuffer = new StringBuffer(rawValue.length());

		boolean escapeNext = false;
		for(int i = 0; i < rawValue.length(); i++) {
			// Backslash pairs give \\ as \, \" as " and \n as a newline. Unescaped quotes are
			// dropped, and a backslash before any other character is dropped while the character
			// is kept. For example a\"b"c\n gives a"bc followed by a newline.
			switch(rawValue.charAt(i)) {
				// Escaping characters that need escaping.
				case '\\':
					if(escapeNext) {
						resultBuffer.append(rawValue.charAt(i));
						escapeNext = false;
					}
					else
						escapeNext = true;
					break;
				case '\"':
					if(escapeNext) {
						escapeNext = false;
						resultBuffer.append(rawValue.charAt(i));
					}
					break;
				case 'n':
					if(escapeNext) {
						resultBuffer.append('\n');
						escapeNext = false;
					}
					else
						resultBuffer.append(rawValue.charAt(i));
					break;
				default:
					if(escapeNext)
						escapeNext = false;
					resultBuffer.append(rawValue.charAt(i));
					break;
			}
		}

		return resultBuffer.toString();
	}

	/**
	 * Add escape characters to this value.
	 * @return This value as an escaped string
	 */
	public String escape() {
		String escaped  = TextUtils.asString(rawValue);
		// Escape backslashes and quotes, which unescape would otherwise drop.
		escaped = escaped.replace("\\", "\\\\").replace("\"", "\\\"");

		//Check for any commas. If one is found, quote the field.
		if (escaped.indexOf(',') > -1) {
			escaped = '\"' + escaped + '\"';
		}
		return escaped;
	}
}
