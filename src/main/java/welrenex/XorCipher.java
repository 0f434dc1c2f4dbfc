package welrenex;

/**
 * XORs each char or byte with the key, repeated as needed; applying it twice gives the input back.
 */
public class XorCipher {
	public static String apply(String text, String key) {
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			result.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
		}
		return result.toString();
	}

	public static byte[] apply(byte[] data, byte[] key) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return result;
	}
}
