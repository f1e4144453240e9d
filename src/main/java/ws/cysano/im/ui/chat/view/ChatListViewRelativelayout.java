package ws.cysano.im.ui.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * The chat's message area. It shows every touch on it to the chat screen as a touch on the chat's
 * top layout (a touch down hides the keyboard and the input panels, swipes open or close the side
 * menu), then lets the list handle it as usual.
 */
public class ChatListViewRelativelayout extends RelativeLayout {
	public RelativeLayout topBarLayout;
	public ChatListViewActivity activity;

	public ChatListViewRelativelayout(Context context) {
		super(context);
	}

	public ChatListViewRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatListViewRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTopBarRelativeLayout(RelativeLayout topBarLayout) {
		this.topBarLayout = topBarLayout;
	}

	/** The screen that gets the touches; null (when the screen goes) stops passing them. */
	public void setChatListViewActivity(ChatListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (activity != null && topBarLayout != null) {
			activity.onTouch(topBarLayout, ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
