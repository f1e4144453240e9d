package lib.app.core.ui.chat.theme;

import android.content.Context;
import android.widget.RelativeLayout;

import app.photo.ChatBackgroundLoader;

/**
 * Puts the chosen chat background on a chat screen's layout (ChatBackgroundLoader).
 */
public class ChatBackgroundSetter extends ChatBackgroundLoader {

	public ChatBackgroundSetter(RelativeLayout targetView, Context context) {
		super(targetView, context);
	}
}
