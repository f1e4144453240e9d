package app.ui.chat.util;

/**
 * The chat screen's layout type: its Configuration orientation (1 portrait, 2 landscape), the value
 * the screen keeps in ChatBackgroundLoader.bgOffsetY.
 */
public class ChatLayoutConfig {
	public static int layoutType;
}
