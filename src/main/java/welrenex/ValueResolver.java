package welrenex;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueResolver {
	public static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]*)\\}");

	/**
	 * Replaces each ${NAME} with property NAME's value; a reference to an absent property stays as
	 * written.
	 */
	public static String resolve(String text, Map<String, String> properties) {
		Matcher m = REFERENCE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String value = properties.get(m.group(1));
			m.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(result);
		return result.toString();
	}
}
