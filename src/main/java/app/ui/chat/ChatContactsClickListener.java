/*
 * Holds the chat contacts activity, but its click handler has an empty body, so attaching it has
 * no effect on taps.
 */
package app.ui.chat;

import android.view.View;

import ws.cysano.im.ui.chat.ChatContactsActivity;

public class ChatContactsClickListener implements View.OnClickListener {

	public final ChatContactsActivity activity;

	public ChatContactsClickListener(ChatContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
