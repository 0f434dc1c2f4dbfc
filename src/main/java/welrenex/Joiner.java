/*
 * Joins the list or array with the delimiter between items; an empty input gives an empty string.
 */
package welrenex;

import java.util.List;

public class Joiner {
	public static String join(List<String> parts, String delimiter) {
		return String.join(delimiter, parts);
	}

	public static String join(String[] parts, String delimiter) {
		return String.join(delimiter, parts);
	}
}
