package welrenex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Standard Base64 of the UTF-8 text, with no line breaks.
 */
public class Base64Codec {
	public static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
