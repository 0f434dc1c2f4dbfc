/*
 * Tests ExpressionRunner by writing statements into a property map and running them with "|" as
 * the field separator. The tests check the results left in the returned map. The run helper
 * registers the statements as EXPRESSION:1 to n and lists them under START. The branch helper runs
 * a single condition whose two targets set r to yes or no, so a null r means that neither branch
 * ran.
 */
package welrenex;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExpressionRunnerTest {

	/** Key-value pairs as a map. */
	static Map<String, String> props(String... pairs) {
		Map<String, String> properties = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			properties.put(pairs[i], pairs[i + 1]);
		}
		return properties;
	}

	/** Runs the expressions, in order, as EXPRESSION:1 to n, over the given properties. */
	static Map<String, String> run(Map<String, String> properties, String... expressions) {
		// START ends with a trailing comma. This is harmless, because blank entries are skipped.
		StringBuilder start = new StringBuilder();
		for (int i = 0; i < expressions.length; i++) {
			// run writes into the map it is given, so calling run(result, …) overwrites the
			// earlier EXPRESSION entries and START.
			properties.put("EXPRESSION:" + (i + 1), expressions[i]);
			start.append("EXPRESSION:").append(i + 1).append(',');
		}
		properties.put("START", start.toString());
		return new ExpressionRunner("START", properties, "\\|").runStatements();
	}

	/**
	 * EXPRESSION:8 sets r to yes and EXPRESSION:9 sets it to no. These pairs are added only as
	 * properties, so only a condition can run them.
	 */
	static final String[] BRANCHES = {"EXPRESSION:8", "ASSIGN|r|yes", "EXPRESSION:9", "ASSIGN|r|no"};

	/** Runs one condition whose branches set r to yes or no, and returns r. */
	static String branch(String condition) {
		return run(props(BRANCHES), condition).get("r");
	}

	@Test
	public void runsAProgramInOrder() {
		// Each statement sees the ones before it. For example, sum = 2 + 3 = 5, product = 5 × 3 =
		// 15, and text = "15!".
		Map<String, String> result = run(props("a", "2", "b", "3"),
				"ADD|sum|${a}|${b}", "MULTIPLY|product|${sum}|${b}", "CONCATENATE|text|${product}|!");
		assertEquals("5", result.get("sum"));
		assertEquals("15", result.get("product"));
		assertEquals("15!", result.get("text"));
	}

	@Test
	public void skipsBlankEntriesAndLeavesCallersMapAlone() {
		Map<String, String> properties = props("EXPRESSION:1", "ASSIGN|x|${a}-${missing}", "a", "A",
				"START", "EXPRESSION:1, ,,");
		// In START, the blank entry and the empty entries are skipped, so only EXPRESSION:1 runs.
		Map<String, String> result = new ExpressionRunner("START", properties, "\\|").runStatements();
		// A reference to an absent property stays in the text as written.
		assertEquals("A-${missing}", result.get("x"));
		// The runner works on its own copy, so results never appear in the caller's map.
		assertNull(properties.get("x"));
	}

	@Test
	public void arithmeticReplaceAndUnknownOperator() {
		// DIVIDE gives 3.5 for 7 / 2, not the integer 3. REPLACE swaps each run of digits for "#".
		// The unknown NOPE statement leaves t unchanged.
		Map<String, String> result = run(props("t", "a1b22"), "SUBTRACT|d|2|5", "DIVIDE|q|7|2",
				"REPLACE|t|[0-9]+|#", "NOPE|t|x");
		assertEquals("-3", result.get("d"));
		assertEquals("3.5", result.get("q"));
		assertEquals("a#b#", result.get("t"));
	}

	@Test
	public void ifTakesTheRightBranch() {
		assertEquals("yes", branch("IF|10>=10|EXPRESSION:8|EXPRESSION:9"));
		assertEquals("no", branch("IF|2>3|EXPRESSION:8|EXPRESSION:9"));
		// Operands that parse as numbers are compared numerically, so 1.0 == 1 takes the yes
		// branch.
		assertEquals("yes", branch("IF|1.0==1|EXPRESSION:8|EXPRESSION:9"));
		assertEquals("no", branch("IF|abc==abd|EXPRESSION:8|EXPRESSION:9"));
		assertEquals("yes", branch("IF|abc!=abd|EXPRESSION:8|EXPRESSION:9"));
		// !CONTAINS! tests whether the left text contains the right text.
		assertEquals("yes", branch("IF|hello!CONTAINS!ell|EXPRESSION:8|EXPRESSION:9"));
		// A condition with no recognised operator runs neither branch, so r stays null.
		assertNull(branch("IF|no operator|EXPRESSION:8|EXPRESSION:9"));
		// An empty side, a lone sign or a dot is text, not a number.
		assertEquals("yes", branch("IF|==|EXPRESSION:8|EXPRESSION:9"));
		assertEquals("yes", branch("IF|.!=-|EXPRESSION:8|EXPRESSION:9"));
	}

	@Test
	public void if2TakesTheRightBranch() {
		assertEquals("yes", branch("IF2|3|<|5|EXPRESSION:8|EXPRESSION:9"));
		assertEquals("no", branch("IF2|3|>=|5|EXPRESSION:8|EXPRESSION:9"));
		// Unlike IF, IF2 treats 1.0 and 1 as different here, so != takes the yes branch.
		assertEquals("yes", branch("IF2|1.0|!=|1|EXPRESSION:8|EXPRESSION:9"));
		assertEquals("no", branch("IF2|a|==|b|EXPRESSION:8|EXPRESSION:9"));
		assertEquals("no", branch("IF2|hello|!CONTAINS!|xyz|EXPRESSION:8|EXPRESSION:9"));
		// An unknown operator such as ~ runs neither branch.
		assertNull(branch("IF2|a|~|b|EXPRESSION:8|EXPRESSION:9"));
		assertEquals("no", branch("IF2||==|1|EXPRESSION:8|EXPRESSION:9"));
		assertEquals("yes", branch("IF2|-|!=|1|EXPRESSION:8|EXPRESSION:9"));
	}

	@Test
	public void randomStaysInItsRange() {
		// The test repeats 20 times because a single run could fall in range by chance.
		for (int i = 0; i < 20; i++) {
			Map<String, String> result = run(props(BRANCHES), "RANDOM_VALUE|10|v", "RANDOM|1|EXPRESSION:8|EXPRESSION:9");
			int value = Integer.parseInt(result.get("v"));
			// RANDOM_VALUE with bound 10 yields an integer from 0 to 9.
			assertTrue(value >= 0 && value < 10);
			// RANDOM with 1 is expected to take its second branch on every run.
			assertEquals("no", result.get("r"));
		}
	}

	/** Runs one EXTRACT into target t over the source property src. */
	static String extract(String source, String pattern, String start, String end, String addOn,
			String preprocess, int startOffset, int endOffset) {
		// The source is passed through ${src}. The fields follow this order: target, pattern,
		// start, end, source, add-on, preprocess, start offset and end offset.
		return run(props("src", source), "EXTRACT|t|" + pattern + "|" + start + "|" + end + "|${src}|"
				+ addOn + "|" + preprocess + "|" + startOffset + "|" + endOffset).get("t");
	}

	@Test
	public void extractsByRegularExpression() {
		// The first match, "id=42;", is cut between "=" and ";" to give "42".
		assertEquals("42", extract("x id=42; id=7;", "id=[0-9]+;", "=", ";", "none", "", 0, 0));
		// With both offsets at 1, each cut point moves one character to the right, so "42" becomes
		// "2;".
		assertEquals("2;", extract("x id=42; id=7;", "id=[0-9]+;", "=", ";", "none", "", 1, 1));
		// The __LIST_ALL__ prefix takes every match and joins the matches with __DELIMITER__.
		assertEquals("42__DELIMITER__7", extract("x id=42; id=7;", "__LIST_ALL__id=[0-9]+;", "=", ";", "", "", 0, 0));
		// When the pattern matches and there are no markers, the preprocess value is what is
		// returned.
		assertEquals("found", extract("x id=42;", "id=", "", "", "none", "found", 0, 0));
		// When nothing matches, the add-on value is returned.
		assertEquals("none", extract("nothing here", "id=", "", "", "none", "", 0, 0));
		assertEquals("whole text", extract("whole text", "<WHOLE_STRING>", "", "", "", "", 0, 0));
		assertEquals("add-on", extract("text", "", "", "", "add-on", "", 0, 0));
	}

	@Test
	public void extractsHtmlElementsAndJsonPaths() {
		// HTML_ELEMENT returns the whole opening tag that contains the given text.
		assertEquals("<a href=y>", extract("<p>x</p><a href=y>z</a>", "HTML_ELEMENT:href", "", "", "", "", 0, 0));
		assertEquals("<a href=y>", extract("<p>x</p><a href=y>", "HTML_ELEMENT:href=y>", "", "", "", "", 0, 0));
		String json = "{\"data\":{\"name\":\"n\",\"items\":[\"a\",\"b\"]},\"type\":\"book\",\"title\":\"T\"}";
		assertEquals("n", extract(json, "JSON:data:name", "", "", "", "", 0, 0));
		// A numeric path step indexes into an array, so items:1 gives "b".
		assertEquals("b", extract(json, "JSON:data:items:1", "", "", "", "", 0, 0));
		// type!book is a step that requires type to equal book before the path continues to title.
		assertEquals("T", extract(json, "JSON:type!book:title", "", "", "", "", 0, 0));
		assertEquals("a__DELIMITER__b", extract(json, "__LIST_ALL__JSON:data:items", "", "", "", "", 0, 0));
		// Text that is not valid JSON yields no value.
		assertNull(extract("{not json", "JSON:data", "", "", "", "", 0, 0));
		// A path that goes on past a text value finds nothing.
		assertNull(extract(json, "JSON:data:name:x", "", "", "", "", 0, 0));
		assertNull(extract(json, "JSON:data:name:x:y", "", "", "", "", 0, 0));
	}

	@Test
	public void encodesAndDecodesInPlace() {
		Map<String, String> result = run(props("b", "héllo", "u", "a b&c"), "ENCODE_64|b", "ENCODE_URL|u");
		// The Base64 form is computed from the UTF-8 bytes, and both encodings overwrite the
		// property in place.
		assertEquals("aMOpbGxv", result.get("b"));
		// URL encoding turns a space into "+" and "&" into %26.
		assertEquals("a+b%26c", result.get("u"));
		result = run(result, "DECODE_64|b", "DECODE_URL|u");
		assertEquals("héllo", result.get("b"));
		assertEquals("a b&c", result.get("u"));
		assertEquals("a\nbAB", run(props("e", "a\\nb\\101\\u0042"), "UNESCAPE|e").get("e"));
	}

	@Test
	public void hashesAndXor() {
		Map<String, String> result = run(props(), "SHA1_HASH|s|abc", "MD5_HASH_1|m1|jk8ssl",
				"MD5_HASH_2|m2|jk8ssl", "MD5_HASH_3|m3|jk8ssl", "XOR|x|key|hello", "XOR_DECODE|d|key|${x}",
				"MD5_HASH_1|n1|h\u00e9llo", "MD5_HASH_3|n3|h\u00e9llo", "XOR|y|key|h\u00e9llo", "XOR_DECODE|e|key|${y}");
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", result.get("s"));
		// MD5_HASH_1 and MD5_HASH_2 both give the zero-padded 32-digit hex form.
		assertEquals("0000000018e6137ac2caab16074784a6", result.get("m1"));
		assertEquals("0000000018e6137ac2caab16074784a6", result.get("m2"));
		// MD5_HASH_3 gives the same digest without the leading zeros shown by m1.
		assertEquals("18e6137ac2caab16074784a6", result.get("m3"));
		assertEquals(result.get("n1"), result.get("n3"));
		assertNotEquals("hello", result.get("x"));
		assertEquals("hello", result.get("d"));
		// XOR followed by XOR_DECODE with the same key restores the input, and this holds even for
		// non-ASCII text.
		assertEquals("h\u00e9llo", result.get("e"));
	}

	@Test
	public void getsFromMatchingJsonItems() {
		// The fields are the target, the output separator, the source property, the item
		// separator, the path to read, the filter key and the filter value. An item that is not
		// JSON is skipped.
		Map<String, String> result = run(props("list", "[{\"t\":\"a\",\"v\":{\"n\":\"1\"}};{\"t\":\"b\",\"v\":{\"n\":\"2\"}};"
				+ "not json;{\"t\":\"A\",\"v\":{\"n\":\"3\"}}]"), "GET_FROM_LIST|out|,|list|;|v:n|t|a",
				"GET_FROM_LIST|all|,|list|;|v:n||");
		// The filter matches both "a" and "A", so the values 1 and 3 are joined with ",".
		assertEquals("1,3", result.get("out"));
		// An empty filter key and value keep every JSON item.
		assertEquals("1,2,3", result.get("all"));
	}
}
