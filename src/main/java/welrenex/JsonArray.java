package welrenex;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArray {
	public final JSONArray json;

	public JsonArray(JSONArray json) {
		this.json = json;
	}

	public Object get(int index) throws JsonException {
		try {
			return JsonObject.wrap(json.get(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int length() {
		return json.length();
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
