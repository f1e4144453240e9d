package app.chat.adapter;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;

/**
 * The "Get now" link of the notice that texts can come from a US number: opens the screen to get
 * a private phone number.
 */
public class GetNowClickListener implements View.OnClickListener {

	public final ChatListViewAdapter adapter;

	public GetNowClickListener(ChatListViewAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		ChatListViewActivity activity = ChatListViewAdapter.getActivity(adapter);
		Intent intent = new Intent();
		intent.setClass(activity, PrivateGetAPhoneNumberActivity.class);
		activity.startActivity(intent);
	}
}
