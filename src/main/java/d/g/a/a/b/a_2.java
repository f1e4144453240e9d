package d.g.a.a.b;

/**
 * Argument checks of the ad code: a(value) and a(value, message) fail on null.
 */
public class a_2 {

	public static <T> T a(T value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return value;
	}

	public static <T> T a(T value, Object message) {
		if (value == null) {
			throw new NullPointerException(String.valueOf(message));
		}
		return value;
	}
}
