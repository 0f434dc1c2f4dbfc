/*
 * Interprets a small expression language over a string-to-string property map. runStatements reads
 * a comma-separated list of tagged numbers from the property named by startKey and, for each,
 * hands the map to evaluateExpression, which fetches the text stored under EXPRESSION:<n>,
 * resolves it through ValueResolver, splits it on the configured delimiter and dispatches on the
 * first token. Each operator reads its arguments by position from that token array and writes its
 * result back into the same map, so later expressions see values that earlier ones produced and
 * the list order is the execution order. IF, IF2 and RANDOM store nothing themselves but evaluate
 * a further expression chosen by its number, as a nested call.
 */
package welrenex;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionRunner {

	public static final Logger log = LoggerFactory.getLogger(ExpressionRunner.class);
	/** A number as IF and IF2 compare it: an optional sign and at least one digit. */
	public static final Pattern NUMBER = Pattern.compile("^[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)$");
  /**
   * Regular expression handed to String.split for each expression's text, so characters such as |
   * or . must be escaped to be used literally.
   */
  public final String delimiter;
  /**
   * Name of the property whose value lists the expressions to run, as comma-separated entries such
   * as EXPRESSION:3.
   */
  public final String startKey;
  /**
   * Working map that the operators read and write when runStatements drives them; runStatements
   * returns this same object.
   */
  public final Map<String, String> properties;

  public ExpressionRunner(String startKey, Map<String, String> properties, String delimiter) {
    this.delimiter = delimiter;
    // Copying means puts made while running never reach the caller's map; the caller sees results
    // only through the map runStatements returns.
    this.properties = new HashMap<>(properties);
    this.startKey = startKey;
  }

  public static String statementValue(Integer statementNumber, Map<String, String> properties) {
    return "";
  }

  /**
   * Hashes the text's bytes in the platform default charset and writes each digest byte as two
   * lowercase hex digits: adding 0x100 forces a three-digit hex string whose leading 1 is dropped,
   * so byte 0x0A gives 10a and then 0a. If the digest cannot be produced, the warning is logged
   * and an empty string is returned.
   */
  public static String sha1Hex(String text) {
    StringBuffer hashString = new StringBuffer();
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
      byte[] digest = messageDigest.digest(text.getBytes());
      for (int i = 0; i < digest.length; i++) {
        String hex = Integer.toString((0xFF & digest[i]) + 0x100, 16).substring(1);
        hashString.append(hex);
      }
    } catch (Exception e) {
			log.warn("sha1 hash failed: " + e);
    }
    return hashString.toString();
	}

	/**
	 * Same digest layout as sha1Hex but with MD5: each byte goes through toHexString and is
	 * left-padded with zeros to two digits, giving 32 lowercase hex characters; an unavailable
	 * algorithm yields an empty string.
	 */
	public static final String md5Hex(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());
			byte[] messageDigest = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {

				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2) h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException ex) {
			log.error("ERROR", ex);
		}
		return "";
	}

	/**
	 * OR-ing with 0x100 makes toHexString return exactly three digits and substring(1, 3) keeps
	 * the last two, so the output matches md5Hex; only the failure result differs, null instead of
	 * an empty string.
	 */
	public static String md5HexPadded(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(input.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException ex) {
			log.error("ERROR", ex);
		}
		return null;
	}

	/**
	 * Reads the 16-byte digest as one positive BigInteger and prints it in base 16, which drops
	 * leading zero nibbles: a digest beginning with byte 0x0F yields text beginning with f, so the
	 * result can be shorter than the 32 characters md5Hex and md5HexPadded always give.
	 */
	public static String md5HexUnpadded(String input) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(input.getBytes());
		String md5 = new BigInteger(1, md.digest()).toString(16);
		return md5;
	}

  /**
   * Runs the listed expressions in list order against the instance map and returns it. Blank
   * entries are skipped; every other entry needs a colon followed by an integer, since the number
   * after the first colon picks the expression. Only the tag STATEMENT is singled out; any other
   * tag, not just EXPRESSION, runs evaluateExpression with that number.
   */
  public Map<String, String> runStatements() {
    for (String aResponseModifier : splitList(properties.get(startKey))) {
      if (aResponseModifier.trim().equals("")) continue;

      String[] responseModSplit = aResponseModifier.split(":", -1);

			if ("STATEMENT".equals(responseModSplit[0])) {
				statementValue(Integer.parseInt(responseModSplit[1]), properties);
            } else {
				evaluateExpression(Integer.parseInt(responseModSplit[1]), properties);
            }
        }
		return properties;
	}
	
	/**
	 * Turns Java-style escape sequences into the characters they name, scanning left to right and
	 * advancing i past every character a sequence consumes; quote, double quote, backslash, b, f,
	 * n, r and t map to their usual characters.
	 */
	public String unescapeString(String unescapedText){
		StringBuilder outputStringBuffer = new StringBuilder(unescapedText.length());
		for (int i = 0; i < unescapedText.length(); i++)
		{
			char cur = unescapedText.charAt(i);
			if (cur == '\\')
			{
			// A backslash at the very end is treated as if followed by another backslash, so it is
			// emitted once and the loop ends.
			char next = (i==unescapedText.length()-1)?'\\':unescapedText.charAt(i+1);
			// Up to three octal digits are consumed greedily and the value is not capped, so \101
			// gives A and \777 gives the character with code 511.
			if (next >= '0' && next <= '7')
			{
				String code = "" + next;
				++i;
				if (i < unescapedText.length()-1 && unescapedText.charAt(i+1) >= '0' && unescapedText.charAt(i+1) <= '7')
				{
					code += unescapedText.charAt(i+1);
					++i;
					if (i < unescapedText.length()-1 && unescapedText.charAt(i+1) >= '0' && unescapedText.charAt(i+1) <= '7')
					{
						code += unescapedText.charAt(i+1);
						++i;
					}
				}
				outputStringBuffer.append((char)Integer.parseInt(code, 8));
				continue;
			}
			switch (next)
			{
				case '\'': cur = '\''; ++i; break;
				case '"': cur = '"'; ++i; break;
				case '\\': cur = '\\'; ++i; break;
				case 'b': cur = '\b';++i; break;
				case 'f': cur = '\f';++i; break;
				case 'n': cur = '\n';++i; break;
				case 'r': cur = '\r';++i; break;
				case 't': cur = '\t';++i; break;
				case 'u':
				{
					if (i >= unescapedText.length()-5)
					{
						cur = 'u';
						++i;
					}
					else{
						int code = Integer.parseInt(
							"" + unescapedText.charAt(i+2) + unescapedText.charAt(i+3) +
							unescapedText.charAt(i+4) + unescapedText.charAt(i+5), 16);
						outputStringBuffer.append(Character.toChars(code));
						// Moves i onto the last hex digit; the loop's own increment then steps
						// past it.
						i += 5;
						continue;
						}
					break;
					}
				// unknown escape: keep the backslash and skip the escaped character
				default: ++i; break;
				}
			}
			outputStringBuffer.append(cur);
		}
		return outputStringBuffer.toString();
	}
	
	/**
	 * Looks up the text stored under EXPRESSION:<n> in the given map, resolves it with
	 * ValueResolver before splitting, and picks the operator from the first token; later tokens
	 * are positional arguments read by the chosen handler. An unrecognised first token is only
	 * logged. Handlers index the array directly, so an expression with too few tokens throws
	 * ArrayIndexOutOfBoundsException and an unparsable numeric argument throws
	 * NumberFormatException, both out to the caller.
	 */
	public final void evaluateExpression(Integer expressionNumber, Map<String, String> properties) {
		// The limit of -1 keeps empty tokens at the end, so an argument left blank still occupies
		// its position.
		String[] responseModSplit = ValueResolver.resolve(properties.get("EXPRESSION:" + expressionNumber), properties).split(delimiter, -1);
		log.debug("Evaluating EXPRESSION:" + expressionNumber + " : " + Arrays.toString(responseModSplit));
		if (responseModSplit.length < 0) {
			log.debug("expression couldn't be split properly");
			return;
		}

		if ("IF".equals(responseModSplit[0])) {
			ifStatement(responseModSplit, properties);
		} else if ("IF2".equals(responseModSplit[0])) {
			ifCompare(responseModSplit, properties);
		} else if ("ASSIGN".equals(responseModSplit[0])) {
			assign(responseModSplit, properties);
		} else if ("ADD".equals(responseModSplit[0])) {
			add(responseModSplit, properties);
		} else if ("SUBTRACT".equals(responseModSplit[0])) {
			subtract(responseModSplit, properties);
		} else if ("MULTIPLY".equals(responseModSplit[0])) {
			multiply(responseModSplit, properties);
		} else if ("DIVIDE".equals(responseModSplit[0])) {
			divide(responseModSplit, properties);
		} else if ("EXTRACT".equals(responseModSplit[0])) {
			log.debug("doing extract " + responseModSplit.length);
			// EXTRACT takes nine positional arguments: target key, pattern, start pattern, end
			// pattern, source text, add-on text, preprocess text, then start and end offsets as
			// integers.
			extract(responseModSplit[1], responseModSplit[2], responseModSplit[3], responseModSplit[4], responseModSplit[5], responseModSplit[6], responseModSplit[7], Integer.parseInt(responseModSplit[8]), Integer.parseInt(responseModSplit[9]), properties);
		} else if ("REPLACE".equals(responseModSplit[0])) {
			setReplaced(responseModSplit, properties);
		} else if ("RANDOM".equals(responseModSplit[0])) {
			setRandomBranch(responseModSplit, properties);
		} else if ("RANDOM_VALUE".equals(responseModSplit[0])) {
			setRandomValue(responseModSplit, properties);
		} else if ("UNESCAPE".equals(responseModSplit[0])) {
			setUnescaped(responseModSplit, properties);
		} else if ("ENCODE_64".equals(responseModSplit[0])) {
			setEncodedBase64(responseModSplit, properties);
		} else if ("DECODE_64".equals(responseModSplit[0])) {
			setDecodedBase64(responseModSplit, properties);
		} else if ("ENCODE_URL".equals(responseModSplit[0])) {
			setUrlEncoded(responseModSplit, properties);
		} else if ("DECODE_URL".equals(responseModSplit[0])) {
			setUrlDecoded(responseModSplit, properties);
		} else if ("SHA1_HASH".equals(responseModSplit[0])) {
			setSha1Hex(responseModSplit, properties);
		} else if ("MD5_HASH_1".equals(responseModSplit[0])) {
			setMd5Hex(responseModSplit, properties);
		} else if ("MD5_HASH_2".equals(responseModSplit[0])) {
			setMd5HexPadded(responseModSplit, properties);
		} else if ("MD5_HASH_3".equals(responseModSplit[0])) {
			setMd5HexUnpadded(responseModSplit, properties);
		} else if ("XOR".equals(responseModSplit[0])) {
			xorEncode(responseModSplit, properties);
		} else if ("XOR_DECODE".equals(responseModSplit[0])) {
			xorDecode(responseModSplit, properties);
		} else if ("CONCATENATE".equals(responseModSplit[0])) {
			concatenate(responseModSplit, properties);
		} else if ("GET_FROM_LIST".equals(responseModSplit[0])) {
			getFromList(responseModSplit, properties);
		} else {
			log.warn("Invalid OPERATOR in EXPRESSION:" + expressionNumber + " : " + responseModSplit[0]);
		}
	}
	
	/**
	 * Builds a list from JSON items held in one property: the text under listKey loses one pair of
	 * enclosing square brackets, is split into items with the regex resultsListDelimiter, and each
	 * item that parses as a JSON object contributes the value at the colon-separated path itemKey.
	 * When containsKey is non-empty, only items where containsJsonValue finds containsValue along
	 * that path contribute. Results are joined with listDelimiter and stored under key, replacing
	 * any earlier value.
	 */
	public final void getFromList(String[] responseModSplit, Map<String, String> properties) {
		String key = responseModSplit[1];
		String listDelimiter = responseModSplit[2];
		String listKey = responseModSplit[3];
		String list = properties.get(listKey);
		// listKey must name an existing property; a missing one leaves list null and this call
		// throws NullPointerException.
		if (list.startsWith("[") && list.endsWith("]")){
			list = list.substring(1, list.length()-1);
		}
		String resultsListDelimiter = responseModSplit[4];
		// The item delimiter must not occur inside an item: with a comma, [{"id":1,"n":"a"}]
		// splits into {"id":1 and "n":"a"}, neither parses, and both are dropped.
		String[] results = list.split(resultsListDelimiter, -1);
		String itemKey = responseModSplit[5];
		String itemKeyParts[] = itemKey.split(":", -1);
		String containsKey = responseModSplit[6];
		String containsValue = responseModSplit[7];
		String containsKeyParts[] = containsKey.split(":", -1);
		
		log.debug("getFromList key: " + key);
		log.debug("getFromList list: " + list);
		log.debug("getFromList itemKey: " + itemKey);
		log.debug("getFromList containsKey: " + containsKey);
		log.debug("getFromList containsValue: " + containsValue);
		
		List<String> finalResults = new ArrayList<String>();
		for (String item : results){
			log.debug("getFromList item: " + item);
			JSONObject jsonObj = null;
			try {
				// Items that are not JSON objects are logged and skipped rather than failing the
				// whole list.
				jsonObj = new JSONObject(item);				
			}catch (Exception ex){
				log.debug("getFromList exception: " + ex);
			}
			
			log.debug("getFromList jsonObject: " + jsonObj);
			
			if (jsonObj != null){
				// If we've specified a value we're checking for
				if (!containsKey.equals("") && containsValue != null){
					log.debug("getFromList containsKey + containsValue NOT null");
					boolean value = containsJsonValue(containsValue, jsonObj, containsKeyParts, 0);
					
					if (value){
						log.debug("getFromList containsJSONValue = TRUE");
						// Get value from JSON object to store
						String val = getJsonValue(jsonObj, itemKeyParts, 0);
						log.debug("getFromList getJSONValue: " + val);
						if (val != null){
							finalResults.add(val);
						}
					}					
				}else {
					// Get value from JSON object to store
					String val = getJsonValue(jsonObj, itemKeyParts, 0);
					log.debug("getFromList getJSONValue: " + val);
					if (val != null){
						finalResults.add(val);
					}
				}				
			}
		}
		
		log.debug("getFromList final = " + key + ": " + Joiner.join(finalResults, listDelimiter));
		properties.put(key, Joiner.join(finalResults, listDelimiter));
		log.debug("getFromList PROPERTIES.GET(" + key + ") = " + properties.get(key));
	}

	/**
	 * Walks itemKeyParts from index i, descending one JSON object per key, and returns the string
	 * form of the value at the last key. It returns null when a key is absent, when a non-final
	 * value is not a JSON object (arrays are not entered), or on any exception; for the path
	 * user:name, {"user":{"name":"Ann"}} gives Ann and {"user":"Ann"} gives null.
	 */
	public final String getJsonValue(JSONObject jsonObj, String[] itemKeyParts, int i) {
		try{
			String value = null;
			log.debug("getJSONValue hit");
			String key = itemKeyParts[i];
			log.debug("getJSONValue key: " + key);
			if (key == null) return null;
			
			Object currentValue = jsonObj.opt(key);
			log.debug("getJSONValue currentValue: " + currentValue);
			if (currentValue == null) return null;
			
			int nextDepth = i+1;
			if (nextDepth >= itemKeyParts.length) {
				// we are at the end of the key path.  return value to caller.
				value = currentValue.toString();
				log.debug("getJSONValue value = " + value);
				return value;
			}
			
			if (currentValue instanceof JSONObject) {
				// go one level deeper
				log.debug("getJSONValue currentValue instanceof JSONObject");
				return getJsonValue((JSONObject)currentValue, itemKeyParts, nextDepth);
			}						
		} catch (Exception ex) {
			log.debug("getJSONValue exception: " + ex);
		}
		
		return null;
	}

	/**
	 * Compares, ignoring case, the string form of the value at each step of the path with value
	 * and returns true at the first step that matches, so a match partway along the path counts.
	 * Otherwise it descends while values are JSON objects; a missing key, a non-object value, or
	 * running past the end of the path (the index error is caught) gives false. With path
	 * user:role and value admin, {"user":{"role":"Admin"}} gives true.
	 */
	public final boolean containsJsonValue(String value, JSONObject jsonObj,
			String[] containsKeyParts, int i) {
		try{
			log.debug("containsJSONValue hit");
			String key = containsKeyParts[i];
			log.debug("containsJSONValue key: " + key);
			if (key == null) return false;
			
			Object currentValue = jsonObj.opt(key);
			log.debug("containsJSONValue currentValue: " + currentValue);
			if (currentValue == null) return false;
			
			if (currentValue.toString().equalsIgnoreCase(value)) {
				// if value matches what we're looking for, return to caller.
				log.debug("containsJSONValue value = " + currentValue.toString());
				return true;
			}
			
			if (currentValue instanceof JSONObject){
				// go one level deeper
				log.debug("containsJSONValue currentValue instanceof JSONObject");
				return containsJsonValue(value, (JSONObject)currentValue, containsKeyParts, i+1);
			}
		} catch (Exception ex) {
			log.debug("containsJSONValue exception: " + ex);
		}
		
		return false;
	}

	/**
	 * Joins the two tokens with nothing between them and stores the result under the first
	 * argument; an empty token contributes nothing.
	 */
	public final void concatenate(String[] responseModSplit, Map<String, String> properties) {
		String key = responseModSplit[1];
		String value1 = responseModSplit[2];
		String value2 = responseModSplit[3];
		
		properties.put(key, value1 + value2);
		
	}

	/**
	 * Same call and argument layout as xorEncode (target key at 1, key text at 2, input at 3), so
	 * the two operators differ only in name.
	 */
	public final void xorDecode(String[] responseModSplit, Map<String, String> properties) {
		String key = responseModSplit[1];
		String keyString = responseModSplit[2];
		String value = responseModSplit[3];
		String newValue = XorCipher.apply(value, keyString);
		properties.put(key, newValue);		
	}

	public final void xorEncode(String[] responseModSplit, Map<String, String> properties) {
		String key = responseModSplit[1];
		String keyString = responseModSplit[2];
		String value = responseModSplit[3];
		// Encoding XORs chars, as the decode path does, so XOR_DECODE gives the text back.
		String newValue = XorCipher.apply(value, keyString);
		properties.put(key, newValue);
	}

	/**
	 * Follows the colon-separated JSON path in splitJSON one segment per call; position is the
	 * segment now looked up in containingObject, and passedInKey and passedInValue are its parts
	 * from getKeyPart and getValuePart. In an object the key is fetched with get, which throws for
	 * a missing key, so the handler below ends the lookup with nothing stored. For
	 * JSON:data:items:0:name over {"data":{"items":[{"name":"a"}]}} the calls visit data, items,
	 * element 0 and name, and store a.
	 */
	public final void parseJsonPath(boolean all, String keyToMod, String passedInKey, String passedInValue, int position, String[] splitJSON, Object containingObject, Pattern arrayNumberPattern, Map<String, String> properties) {
		try {
			String containingObjString = containingObject.toString();
			Object object = containingObject;
			log.debug("jsonParseLogic");
			if (containingObject instanceof JSONObject) {
				object = ((JSONObject)containingObject).get(passedInKey);
			} else if (containingObject instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray)containingObject;
				// A non-numeric key leaves object as the array itself, so the next segment is
				// applied to the whole array.
				if (arrayNumberPattern.matcher(passedInKey).matches()) {
					object = jsonArray.get(Integer.parseInt(passedInKey));
				}
			} else {
				object = null;
				log.debug("jdoes Couldn't locate that json");
				return;
			}

			// A segment written key!value acts as a filter: when the value at key equals value
			// ignoring case, the next segment is looked up in the same containing object, reparsed
			// from its text, rather than inside the matched value. With JSON:type!user:name over
			// {"type":"USER","name":"Ann"}, type matches user and name is then read from the same
			// object, storing Ann.
			if (object != null && passedInValue != null && passedInValue.equalsIgnoreCase(object.toString()) && position < splitJSON.length - 1) {
				log.debug("jdoes passedInValue.equalsIgnoreCase: " + object.toString());
				parseJsonPath(all, keyToMod, getKeyPart(splitJSON, position + 1), getValuePart(splitJSON, position + 1), position + 1, splitJSON, new JSONObject(containingObjString), arrayNumberPattern, properties);
			} else if (position < splitJSON.length - 1) {
				log.debug("jdoes position < splitJSON.length - 1.  position = " + position + ".  object.toString() = " + object.toString());
				log.debug("jdoes containingObject = " + containingObjString);
				log.debug("jdoes passedInKey = " + passedInKey);
				log.debug("jdoes passedInValue = " + passedInValue);
				parseJsonPath(all, keyToMod, getKeyPart(splitJSON, position + 1), getValuePart(splitJSON, position + 1), position + 1, splitJSON, object, arrayNumberPattern, properties);
			} else {
				log.debug("jdoes DONE.  position = " + position);
				String value;
				// With the __LIST_ALL__ flag and an array at the end of the path, each element's
				// string form is joined with __DELIMITER__ instead of storing the array's JSON
				// text.
				if (all && object != null && object instanceof JSONArray) {
					log.debug("was array");
					// handle case where object is a JSONArray
					JSONArray array = (JSONArray) object;
					List<String> results = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						Object item = array.get(i);
						log.debug("item " + item.toString());
						results.add(item.toString());
					}
					log.debug("final " + keyToMod + Joiner.join(results, "__DELIMITER__"));
					value = Joiner.join(results, "__DELIMITER__");
				} else {
					value = object.toString();
				}

				properties.put(keyToMod, value);
			}
		} catch (JSONException ex) {
			log.debug("jdoes ERROR parsing json: " + ex);
		}
	}

	public final String getKeyPart(String[] splitJSON, int position) {
		String segment = splitJSON[position];

		// check if this element requires that we find a key:value pair.  if it does, return only the key part (i.e. return the part before the  "!").  if it doesn't, just return the element.
		String keyPart;
		if (segment.contains("!")) {
			keyPart = segment.split("!", -1)[0];
		} else {
			keyPart = segment;
		}

		return keyPart;
	}

	public final String getValuePart(String[] splitJSON, int position) {
		String segment = splitJSON[position];

		// check if this element requires that we find a key:value pair.  if it does, return only the value part (i.e. return the part after the  "!").  if it doesn't, just return null (as we don't need to check value).
		String valuePart = null;
		if (segment.contains("!")) {
			// Only the text between the first and any second ! is kept, so type!a!b yields a.
			valuePart = segment.split("!", -1)[1];
		}

		return valuePart;
	}

	/**
	 * Hashes the literal token at position 2, not a property's value, and stores the hex text
	 * under position 1; the MD5 setters below use the same layout.
	 */
	public final void setSha1Hex(String[] responseModSplit, Map<String, String> properties) {
		String keyToUse = responseModSplit[1];
		String textToEncode = responseModSplit[2];
		properties.put(keyToUse, sha1Hex(textToEncode));
	}

	public final void setMd5Hex(String[] responseModSplit, Map<String, String> properties) {
		String keyToUse = responseModSplit[1];
		String textToEncode = responseModSplit[2];
		properties.put(keyToUse, md5Hex(textToEncode));
	}

	public final void setMd5HexPadded(String[] responseModSplit, Map<String, String> properties) {
		String keyToUse = responseModSplit[1];
		String textToEncode = responseModSplit[2];
		properties.put(keyToUse, md5HexPadded(textToEncode));
	}

	public final void setMd5HexUnpadded(String[] responseModSplit, Map<String, String> properties) {
		String keyToUse = responseModSplit[1];
		String textToEncode = responseModSplit[2];
		properties.put(keyToUse, md5HexUnpadded(textToEncode));
	}

  /**
   * The bound comes first and the target key second. Math.random lies in [0, 1) and the cast
   * truncates toward zero, so a bound of 10 stores one of 0 to 9 and a bound of 0 always stores 0.
   */
  public final void setRandomValue(String[] responseModSplit, Map<String, String> properties) {
    int maxValue = Integer.parseInt(responseModSplit[1]);
    String property = responseModSplit[2];
    properties.put(property, String.valueOf((int) (maxValue * (Math.random()))));
  }

  /**
   * Unlike the hash operators, the Base64 and URL operators take a property name at position 1,
   * transform that property's current value and overwrite it in place; an absent property stays
   * absent.
   */
  public final void setDecodedBase64(String[] responseModSplit, Map<String, String> properties) {
    String keyToUse = responseModSplit[1];
    String textToDecode = properties.get(keyToUse);
    if (textToDecode != null) properties.put(keyToUse, Base64Codec.decode(textToDecode));
  }

  public final void setEncodedBase64(String[] responseModSplit, Map<String, String> properties) {
    String keyToUse = responseModSplit[1];
    String textToEncode = properties.get(keyToUse);
    if (textToEncode != null) properties.put(keyToUse, Base64Codec.encode(textToEncode));
  }

  /**
   * Encodes as application/x-www-form-urlencoded in UTF-8, so spaces become +; the catch path
   * stores an empty string.
   */
  public final void setUrlEncoded(String[] responseModSplit, Map<String, String> properties) {
    String keyToUse = responseModSplit[1];
    String textToEncode = properties.get(keyToUse);
		if (textToEncode != null) {
			String encodedString = "";
			try {
				encodedString = URLEncoder.encode(textToEncode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			properties.put(keyToUse, encodedString);
		}
  }

  /**
   * URLDecoder turns + into a space and throws IllegalArgumentException on a malformed % sequence,
   * which is not caught here.
   */
  public final void setUrlDecoded(String[] responseModSplit, Map<String, String> properties) {
    String keyToUse = responseModSplit[1];
    String textToDecode = properties.get(keyToUse);
		if (textToDecode != null) {
			String decodedString = "";
			try {
				decodedString = URLDecoder.decode(textToDecode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			properties.put(keyToUse, decodedString);
		}
  }

  public final void setUnescaped(String[] responseModSplit, Map<String, String> properties) {
    String keyToUse = responseModSplit[1];
    String input = properties.get(keyToUse);
    if (input != null) properties.put(keyToUse, unescapeString(input));

  }

  /**
   * Chooses between two targets, each written as something:<n>, by drawing an integer from 0 to
   * percent minus 1; only a draw of exactly 1 runs the first target. With 4 the first target runs
   * about one time in four; with 1 or less the draw is never 1, so only the second target runs.
   */
  public final void setRandomBranch(String[] responseModSplit, Map<String, String> properties) {
    double percent = Integer.parseInt(responseModSplit[1]);
    String move1 = responseModSplit[2];
    String move2 = responseModSplit[3];
    int chance = (int) (percent * (Math.random()));
    if (chance == 1) {
      evaluateExpression(Integer.parseInt(move1.split(":", -1)[1]), properties);
    } else {
      evaluateExpression(Integer.parseInt(move2.split(":", -1)[1]), properties);
    }

  }

	/**
	 * target is a regular expression and replacement follows replaceAll rules, so $ and backslash
	 * are special in it, and a target of . replaces every character. The value is read from and
	 * written back to the property named at position 1, and nothing happens if that property is
	 * absent.
	 */
	public final void setReplaced(String[] responseModSplit, Map<String, String> properties) {
		String argumentToReplace = responseModSplit[1];
		String target = responseModSplit[2];
		String replacement = responseModSplit[3];
		String valueToReplace = properties.get(argumentToReplace);
		log.debug("doing replace for " + argumentToReplace + " " + valueToReplace + " " + target + "-" + replacement + "-");
		if (valueToReplace != null) {
			properties.put(argumentToReplace, valueToReplace.replaceAll(target, replacement));
		}
	}

  /**
   * A value containing STATEMENT: goes to statementValue with the number after its first colon;
   * any other value passes through ValueResolver.resolve again, after evaluateExpression already
   * resolved the whole expression text, and is stored under the key.
   */
  public final void assign(String[] responseModSplit, Map<String, String> properties) {
    String key = responseModSplit[1];
    String value = responseModSplit[2];
    if (value.contains("STATEMENT:")) {
			properties.put(key, statementValue(Integer.parseInt(value.split(":", -1)[1]), properties));
		} else {
      properties.put(key, ValueResolver.resolve(value, properties));
		}
	}
	
	/**
	 * Operands are parsed as int, so 1.5 throws NumberFormatException and results wrap on
	 * overflow: 2147483647 plus 1 stores -2147483648.
	 */
	public final void add(String[] responseModSplit, Map<String, String> properties) {
		String key = responseModSplit[1];
		String value1 = responseModSplit[2];
		String value2 = responseModSplit[3];
		properties.put(key, String.valueOf(Integer.parseInt(value1) + Integer.parseInt(value2)));
	}
	
	/**
	 * Same int parsing and wraparound as add; the second operand is subtracted from the first.
	 */
	public final void subtract(String[] responseModSplit, Map<String, String> properties) {
		String key = responseModSplit[1];
		String value1 = responseModSplit[2];
		String value2 = responseModSplit[3];
		properties.put(key, String.valueOf(Integer.parseInt(value1) - Integer.parseInt(value2)));
	}
	
	/**
	 * Same int rules as add, so 65536 times 65536 wraps to 0.
	 */
	public final void multiply(String[] responseModSplit, Map<String, String> properties) {
		String key = responseModSplit[1];
		String value1 = responseModSplit[2];
		String value2 = responseModSplit[3];
		properties.put(key, String.valueOf(Integer.parseInt(value1) * Integer.parseInt(value2)));
	}
	
	/**
	 * Uses double arithmetic, so 7 over 2 stores 3.5, 4 over 2 stores 2.0, 1 over 0 stores
	 * Infinity and 0 over 0 stores NaN; decimal operands are accepted here, unlike the other
	 * arithmetic operators.
	 */
	public final void divide(String[] responseModSplit, Map<String, String> properties) {
		String key = responseModSplit[1];
		String value1 = responseModSplit[2];
		String value2 = responseModSplit[3];
		properties.put(key, String.valueOf(Double.parseDouble(value1) / Double.parseDouble(value2)));
	}

  /**
   * Expects the condition at position 1 and true and false targets at 2 and 3, each written
   * something:<n>. The operator is found by substring tests in a fixed order, so >= and <= are
   * tried before > and <, and operand text containing an earlier-tested operator is split on that
   * one instead. A condition with none of the operators evaluates neither target.
   */
  public final void ifStatement(String[] responseModSplit, Map<String, String> properties) {
    log.debug("split " + Joiner.join(responseModSplit, ","));
    if (responseModSplit[1].contains(">=")) {
      String[] arm = responseModSplit[1].split(">=", -1);
      // The relational operators compare as float: 3>2 splits into 3 and 2 and takes the true
      // target, while a non-numeric side throws NumberFormatException.
      if (Float.parseFloat(arm[0]) >= Float.parseFloat(arm[1])) {
        evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
      } else {
        evaluateExpression(Integer.parseInt(responseModSplit[3].split(":", -1)[1]), properties);
      }
    } else if (responseModSplit[1].contains("<=")) {
      String[] arm = responseModSplit[1].split("<=", -1);
      if (Float.parseFloat(arm[0]) <= Float.parseFloat(arm[1])) {
        evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
      } else {
        evaluateExpression(Integer.parseInt(responseModSplit[3].split(":", -1)[1]), properties);
      }
    } else if (responseModSplit[1].contains(">")) {
      String[] arm = responseModSplit[1].split(">", -1);
      if (Float.parseFloat(arm[0]) > Float.parseFloat(arm[1])) {
        evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
      } else {
        evaluateExpression(Integer.parseInt(responseModSplit[3].split(":", -1)[1]), properties);
      }
    } else if (responseModSplit[1].contains("<")) {
      String[] arm = responseModSplit[1].split("<", -1);
      if (Float.parseFloat(arm[0]) < Float.parseFloat(arm[1])) {
        evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
      } else {
        evaluateExpression(Integer.parseInt(responseModSplit[3].split(":", -1)[1]), properties);
      }
    } else if (responseModSplit[1].contains("==")) {
      String[] arm = responseModSplit[1].split("==", -1);
      // NUMBER is anchored, so find succeeds only when a whole side is a plain decimal number; 1e5
      // or a number with surrounding spaces falls back to exact string comparison.
      Matcher m1 = NUMBER.matcher(arm[0]);
      Matcher m2 = NUMBER.matcher(arm[1]);

      if (m1.find() && m2.find()) {
        // Numeric sides compare by float value, so 1.0==1 takes the true target; two non-numeric
        // sides need identical text.
        if (Float.parseFloat(arm[0]) == Float.parseFloat(arm[1])) {
          evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
        } else {
          if (arm[0].equals(arm[1])) {
            evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
          } else {
            evaluateExpression(Integer.parseInt(responseModSplit[3].split(":", -1)[1]), properties);
          }
        }
      } else {
        if (arm[0].equals(arm[1])) {
          evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
        } else {
          evaluateExpression(Integer.parseInt(responseModSplit[3].split(":", -1)[1]), properties);
        }
      }
    } else if (responseModSplit[1].contains("!=")) {
      String[] arm = responseModSplit[1].split("!=", -1);
      Matcher m1 = NUMBER.matcher(arm[0]);
      Matcher m2 = NUMBER.matcher(arm[1]);
      if (m1.find() && m2.find()) {
        // With numeric sides the true target is taken unless both the floats and the texts are
        // equal, so 1.0!=1 takes the true target while 1!=1 takes the false one.
        if (!(Float.parseFloat(arm[0]) == Float.parseFloat(arm[1]) && arm[0].equals(arm[1]))) {
          evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
        } else {
          evaluateExpression(Integer.parseInt(responseModSplit[3].split(":", -1)[1]), properties);
        }
      } else {
        if (!arm[0].equals(arm[1])) {
          evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
        } else {
          evaluateExpression(Integer.parseInt(responseModSplit[3].split(":", -1)[1]), properties);
        }
      }
    } else if (responseModSplit[1].contains("!CONTAINS!")) {
      String[] arm = responseModSplit[1].split("!CONTAINS!", -1);
      // A plain substring test: abc!CONTAINS!b takes the true target.
      if (arm[0].contains(arm[1])) {
        evaluateExpression(Integer.parseInt(responseModSplit[2].split(":", -1)[1]), properties);
      } else {
        evaluateExpression(Integer.parseInt(responseModSplit[3].split(":", -1)[1]), properties);
      }
    }
  }

  /**
   * Same comparisons as ifStatement, but with the operator as its own token: operand, operator,
   * operand, true target, false target. A satisfied comparison evaluates the true target and
   * returns; every break falls through to the false target after the switch, while an unknown
   * operator is logged and evaluates neither.
   */
  public final void ifCompare(String[] responseModSplit, Map<String, String> properties) {
    log.debug("split " + Joiner.join(responseModSplit, ","));
    String operation = responseModSplit[2];
    String operand1 = responseModSplit[1];
    String operand2 = responseModSplit[3];
    // Both targets are split before the comparison, so a target without a colon throws here even
    // when the other branch would be taken.
    String trueTarget = responseModSplit[4].split(":", -1)[1];
    String falseTarget = responseModSplit[5].split(":", -1)[1];

    switch (operation) {
      case ">=":
        if (Float.parseFloat(operand1) >= Float.parseFloat(operand2)) {
          evaluateExpression(Integer.parseInt(trueTarget), properties);
          return;
        } else break;
      case "<=":
        if (Float.parseFloat(operand1) <= Float.parseFloat(operand2)) {
          evaluateExpression(Integer.parseInt(trueTarget), properties);
          return;
        } else break;
      case ">":
        if (Float.parseFloat(operand1) > Float.parseFloat(operand2)) {
          evaluateExpression(Integer.parseInt(trueTarget), properties);
          return;
        } else break;
      case "<":
        if (Float.parseFloat(operand1) < Float.parseFloat(operand2)) {
          evaluateExpression(Integer.parseInt(trueTarget), properties);
          return;
        } else break;
      case "==":
        Matcher oper1 = NUMBER.matcher(operand1);
        Matcher oper2 = NUMBER.matcher(operand2);
        if (oper1.find() && oper2.find()) {
          // Numeric operands count as equal when either the floats or the texts match, so 1.0 == 1
          // is true.
          if (Float.parseFloat(operand1) == Float.parseFloat(operand2) || operand1.equals(operand2)) {
            evaluateExpression(Integer.parseInt(trueTarget), properties);
            return;
          } else break;
        } else {
          if (operand1.equals(operand2)) {
            evaluateExpression(Integer.parseInt(trueTarget), properties);
            return;
          } else break;
        }
      case "!=":
        // oper1 and oper2 are the variables declared in the == case; a switch body is one scope,
        // so they are reassigned here rather than redeclared.
        oper1 = NUMBER.matcher(operand1);
        oper2 = NUMBER.matcher(operand2);
        if (oper1.find() && oper2.find()) {
          // True when either the floats or the texts differ, so 1.0 != 1 takes the true target, as
          // in ifStatement.
          if (Float.parseFloat(operand1) != Float.parseFloat(operand2) || !operand1.equals(operand2)) {
            evaluateExpression(Integer.parseInt(trueTarget), properties);
            return;
          } else break;
        } else {
          if (!operand1.equals(operand2)) {
            evaluateExpression(Integer.parseInt(trueTarget), properties);
            return;
          } else break;
        }
      case "!CONTAINS!":
        if (operand1.contains(operand2)) {
          evaluateExpression(Integer.parseInt(trueTarget), properties);
          return;
        } else break;
      default:
        log.warn("Invalid operation: " + operation);
        return;
    }

    evaluateExpression(Integer.parseInt(falseTarget), properties);
  }

  /**
   * Splits on commas keeping empty entries, so a,,b gives three items and a trailing comma adds an
   * empty one; a null list gives an empty list, so a missing startKey property runs nothing.
   */
  public final List<String> splitList(String joinedList) {
    List<String> values = new ArrayList<>();
    if (joinedList != null) {
      for (String item : joinedList.split(",", -1)) {
        values.add(item);
      }
    }
    return values;
  }

  /**
   * Chooses a mode from pattern and stores one result under targetArgument. Any __LIST_ALL__ text
   * is stripped and turns on collecting every match; <WHOLE_STRING> copies the source,
   * HTML_ELEMENT:<regex> stores the tag around the first match, JSON:<path> walks a path through
   * parseJsonPath, an empty pattern stores addOnText, and anything else is a regular expression.
   */
  public final void extract(String targetArgument, String pattern, String startPattern, String endPattern, String sourceString, String addOnText, String preprocessInstructions, int startOffset, int endOffset, Map<String, String> properties) {
		boolean listAll = false;
		if (pattern.startsWith("__LIST_ALL__")){
			listAll = true;
			pattern = pattern.replace("__LIST_ALL__", "");
		}
		if (pattern.equals("<WHOLE_STRING>")) {
			properties.put(targetArgument, sourceString);
		} else if (pattern.startsWith("HTML_ELEMENT") && !sourceString.trim().equals("")) {
			// Only the text between the first and second colons is the regex, so a regex
			// containing a colon is cut short.
			Pattern pat = Pattern.compile(pattern.split(":", -1)[1]);
			Matcher m = pat.matcher(sourceString);
			if (m.find()) {
				int i = m.start();
				int o = m.end();
				while (true) {
					// Walks left from the match start to the nearest < or index 0, then right from
					// the match end to the next > or the second-to-last character, storing the
					// span including both ends. For <a href='x'>link</a> and regex href, i goes
					// from 3 back to 0 and o from 7 forward to 11, storing <a href='x'>.
					if (i == 0 || sourceString.charAt(i) == '<') {
						while (true) {
							if (o >= sourceString.length() - 1 || sourceString.charAt(o) == '>') {
								properties.put(targetArgument, sourceString.substring(i, Math.min(o + 1, sourceString.length())));
								break;
							}
							o++;
						}
						break;
					}
					i--;
				}
			}
		} else if (pattern.startsWith("JSON") && !sourceString.trim().equals("")) {
			try {
				String[] splitJSON = pattern.split(":", -1);
				int startPosition = 1;
				String keyToUse = getKeyPart(splitJSON, startPosition);
				String valueToUse = getValuePart(splitJSON, startPosition);

				Pattern isDigit = Pattern.compile("[0-9]{1,}");

				// The source must be a JSON object at the top level; a top-level array or invalid
				// text is logged below and nothing is stored.
				JSONObject thisObj = new JSONObject(sourceString);

				parseJsonPath(listAll, targetArgument, keyToUse, valueToUse, startPosition, splitJSON, thisObj, isDigit, properties);
			} catch (JSONException ex) {
				log.error("ERROR parsing json:", ex);
			}
		} else if (pattern.equals("")) { // if the pattern is blank, we just want to put the addOnText in the properties object
			properties.put(targetArgument, addOnText);
		} else { // if not HTML_ELEMENT or JSON, it is fair to assume it is regex.
			Matcher m = Pattern.compile(pattern).matcher(sourceString);
			List<String> finalValues = new ArrayList<String>();
			// addOnText is stored first as the default, so it remains the value when nothing
			// matches.
			properties.put(targetArgument, addOnText);
			log.debug("finding pattern");

			while (m.find()) {
				String s1 = sourceString.substring(m.start(), m.end());

				// When preprocessInstructions is non-empty it is stored in place of the matched
				// text for each match, and finalValues stays empty.
				if (!preprocessInstructions.equals("")) {
					properties.put(targetArgument, preprocessInstructions);
				} else {
					Matcher m2 = Pattern.compile(startPattern).matcher(s1);
					if (!startPattern.equals("") && m2.find()) {
						// Drops everything up to the end of the first startPattern match, shifted
						// by startOffset; with s1 id=42; and start pattern id=, an offset of 0
						// leaves 42;.
						s1 = s1.substring(m2.end() + startOffset, s1.length());
					}

					m2 = Pattern.compile(endPattern).matcher(s1);
					if (!endPattern.equals("") && m2.find()) {
						// Keeps text before the first endPattern match, shifted by endOffset;
						// continuing the example, end pattern ; at index 2 leaves 42, while an
						// offset of 1 would keep 42;.
						s1 = s1.substring(0, m2.start() + endOffset);
					}

					properties.put(targetArgument, s1);
					finalValues.add(s1);

					// Without __LIST_ALL__ only the first match is kept.
					if (!listAll) {
						properties.put(targetArgument, s1);
                        break;
                    }
                }
            }

			// Every trimmed match is joined with __DELIMITER__, the same separator the JSON array
			// case uses.
			if (listAll) {
				properties.put(targetArgument, Joiner.join(finalValues, "__DELIMITER__"));
			}
        }
	}


}
