/*
 * Turns a class's simple name into a short lowercase tag: an optional prefix kept as given, then
 * the first two letters of each camel-case word.
 */
package unnamed;

public class ClassNameAbbreviator {

	private static final int NUM_CHARS_PER_PART = 2;
	
	public static String abbreviate(Class<?> type) {
		return abbreviate(type,null);
	}

	public static String abbreviate(Class<?> type,String prefix) {
		String name = type.getSimpleName();
		// 'HTTPServerError' splits into HTTP, Server and Error, giving 'htseer'.
		String splits[] = name.split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])");
		if (splits != null) {
			String abbr = "";
			if (prefix != null) {
				abbr = prefix;
			}
			for (String s : splits) {
				abbr = abbr
						+ s.substring(0, Math.min(NUM_CHARS_PER_PART, s.length()))
								.toLowerCase();
			}
			return abbr;
		} else {
			return name;
		}
	}
}
