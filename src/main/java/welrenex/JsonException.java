package welrenex;

public class JsonException extends Exception {
	public JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
