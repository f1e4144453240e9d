package app.ui.chat.input;

/**
 * The chat background to load: a "R.drawable.chat_background_0N" name or a file path, the value the
 * screen keeps in ChatBackgroundLoader.backgroundPath.
 */
public class ChatViewConfig {
	public static String background;
}
