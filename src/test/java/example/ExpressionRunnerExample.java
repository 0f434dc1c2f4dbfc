/*
 * Runs a six-statement program over a JSON response and prints the resulting map sorted by key.
 * The two EXTRACT statements read name Ada and visits 41. ADD raises visits to 42, so IF (42 >=
 * 42) runs EXPRESSION:7 and sets the greeting to "Welcome back, Ada". ASSIGN then builds the token
 * Ada:42, and ENCODE_64 replaces the token with its Base64 form.
 */
package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import welrenex.ExpressionRunner;

/** Runs a small program over a JSON response and prints the resulting properties. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionRunnerExample {
	@Test
	public void run() {
		Map<String, String> properties = new HashMap<>();
		properties.put("response", "{\"user\":{\"name\":\"Ada\",\"visits\":\"41\"},\"tags\":[\"new\",\"vip\"]}");
		properties.put("START", "EXPRESSION:1,EXPRESSION:2,EXPRESSION:3,EXPRESSION:4,EXPRESSION:5,EXPRESSION:6");
		// The EXTRACT fields are the target, the pattern, the start and end markers, the source,
		// the add-on, the preprocess value and the two offsets. Here the start marker, end marker,
		// add-on and preprocess fields are all empty.
		properties.put("EXPRESSION:1", "EXTRACT|name|JSON:user:name|||${response}|||0|0");
		properties.put("EXPRESSION:2", "EXTRACT|visits|JSON:user:visits|||${response}|||0|0");
		properties.put("EXPRESSION:3", "ADD|visits|${visits}|1");
		properties.put("EXPRESSION:4", "IF|${visits}>=42|EXPRESSION:7|EXPRESSION:8");
		properties.put("EXPRESSION:5", "ASSIGN|token|${name}:${visits}");
		properties.put("EXPRESSION:6", "ENCODE_64|token");
		properties.put("EXPRESSION:7", "ASSIGN|greeting|Welcome back, ${name}");
		properties.put("EXPRESSION:8", "ASSIGN|greeting|Hello, ${name}");

		// START names the comma-separated list of statements, and the third argument is a regular
		// expression that splits each statement on "|".
		Map<String, String> result = new ExpressionRunner("START", properties, "\\|").runStatements();
		// Copying the result into a TreeMap prints the keys in sorted order, so the output is the
		// same on every run.
		for (Map.Entry<String, String> entry : new TreeMap<>(result).entrySet()) {
			System.out.println(entry.getKey() + " = " + entry.getValue());
		}
	}
}
