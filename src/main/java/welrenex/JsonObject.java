package welrenex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object, parsed by org.json; nested objects and arrays come back as JsonObject and
 * JsonArray.
 */
public class JsonObject {
	public final JSONObject json;

	public JsonObject(String text) throws JsonException {
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonObject(JSONObject json) {
		this.json = json;
	}

	/**
	 * Null when the key is absent.
	 */
	public Object opt(String key) {
		return wrap(json.opt(key));
	}

	public Object get(String key) throws JsonException {
		try {
			return wrap(json.get(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public static Object wrap(Object value) {
		if (value instanceof JSONObject) {
			return new JsonObject((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return new JsonArray((JSONArray) value);
		}
		return value;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
