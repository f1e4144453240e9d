package ws.cysano.im.ui.chat.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.broadcast.BroadcastActions;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Closes a screen that shows one chat message (photo, map, card, note) when that message is
 * deleted: the broadcast actionDeleteFileByMsgId carries the message's id as "msgId".
 */
public class MsgDeleteBroadcastReceiver extends BroadcastReceiver {
	public final Activity activity;
	public final long msgId;
	public final ChatGroupMessage chatMessage;

	public MsgDeleteBroadcastReceiver(Activity activity, long msgId) {
		this(activity, msgId, null);
	}

	public MsgDeleteBroadcastReceiver(Activity activity, long msgId, ChatGroupMessage chatMessage) {
		this.activity = activity;
		this.msgId = msgId;
		this.chatMessage = chatMessage;
	}

	/** Starts listening; the screen unregisters this receiver when it goes. */
	public void register() {
		activity.registerReceiver(this, new IntentFilter(BroadcastActions.actionDeleteFileByMsgId));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long deletedId = intent.getLongExtra("msgId", -1);
		if (deletedId == -1) {
			return;
		}
		if (deletedId == msgId || (chatMessage != null && deletedId == chatMessage.jucoreMsgId)) {
			activity.finish();
		}
	}
}
