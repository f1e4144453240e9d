package app.chat.emoticon;

/**
 * Stands where a screen has a feature this build does not offer (the location reset's map
 * fallback): asking for it fails.
 */
public class StubHelper {

	public void unsupported() {
		throw new UnsupportedOperationException("not available in this build");
	}
}
