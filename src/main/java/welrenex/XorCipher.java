package welrenex;

/**
 * XORs each char with the key, repeated as needed; applying it twice gives the input back.
 */
public class XorCipher {
	public static String apply(String text, String key) {
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			result.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
		}
		return result.toString();
	}
}
