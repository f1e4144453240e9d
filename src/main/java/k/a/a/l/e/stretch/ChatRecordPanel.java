package k.a.a.l.e.stretch;

import android.view.View;
import android.widget.RelativeLayout;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * The chat screen's panels: its right menu with the button that opens it, the voice recording
 * panels, and the title bar's friend block.
 */
public class ChatRecordPanel {

	/** The menu and its button respond (enabled) or not. */
	public static void setMenuState(View menu, View button, boolean enabled) {
		menu.setEnabled(enabled);
		menu.setClickable(enabled);
		button.setEnabled(enabled);
		button.setClickable(enabled);
	}

	public static void setMenuEnabled(View menu, View button, boolean enabled) {
		setMenuState(menu, button, enabled);
	}

	public static void setPanelVisible(View menu, View button, boolean enabled) {
		setMenuState(menu, button, enabled);
	}

	/** While busy (a phone call shown in the chat) the screen's actions are held back. */
	public static void setActivityState(ChatListViewActivity activity, boolean busy) {
		activity.isBusy = busy;
	}

	/** Shows the voice recording panels. */
	public static void showPanel(RelativeLayout top, RelativeLayout middle, RelativeLayout bottom,
			ChatListViewActivity activity) {
		top.setVisibility(View.VISIBLE);
		middle.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
	}

	/** After the title bar changed (orientation, edit mode): the friend block is laid out again on top. */
	public static void arrangeLayouts(RelativeLayout friendInfoFrame, RelativeLayout centerLayout,
			RelativeLayout chatTopLayout, ChatListViewActivity activity) {
		friendInfoFrame.bringToFront();
		centerLayout.requestLayout();
		chatTopLayout.requestLayout();
	}

	public static void adjustLayout(RelativeLayout friendInfoFrame, RelativeLayout centerLayout,
			RelativeLayout chatTopLayout, ChatListViewActivity activity) {
		arrangeLayouts(friendInfoFrame, centerLayout, chatTopLayout, activity);
	}
}
