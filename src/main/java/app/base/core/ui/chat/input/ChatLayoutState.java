package app.base.core.ui.chat.input;

/**
 * The chat screen's Configuration orientation (1 portrait, 2 landscape), the value the screen keeps
 * in ChatBackgroundLoader.bgOffsetY.
 */
public class ChatLayoutState {
	public static int orientation;
}
