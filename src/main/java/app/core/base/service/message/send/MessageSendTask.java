package app.core.base.service.message.send;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.core.AppState;
import app.telvivex.db.ChatGroupMessageTable;
import chat.group.messages.GroupMessageHelper;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Follows one message after it has gone out. For a message of this account: its row waits in
 * {@link #pendingIds} for the server's acknowledgement (which marks it sent, 3) and is marked
 * failed (11) if none comes within {@link #ACK_TIMEOUT_MS}. For a received message still unread
 * (-2): it is marked read and its read receipt sent.
 */
public class MessageSendTask extends Thread {

	public static final long ACK_TIMEOUT_MS = 30000L;
	/** isReadedFlag of a sent message that got no acknowledgement. */
	public static final int STATUS_FAILED = 11;

	/** The row ids of sent messages waiting for the server's acknowledgement. */
	public static final Set<Long> pendingIds = Collections.synchronizedSet(new HashSet<Long>());

	private static final Handler timer = new Handler(Looper.getMainLooper());

	private final long jucoreMsgId;
	private final Context context;

	public MessageSendTask(long jucoreMsgId, Context context) {
		this.jucoreMsgId = jucoreMsgId;
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		send();
	}

	public void send() {
		final ChatGroupMessage message = ChatGroupMessageTable.getMessageByMsgId(context, jucoreMsgId,
				AppState.getInstance().getUserId());
		if (message == null) {
			return;
		}
		if (message.isSelf == 0) {
			GroupMessageHelper.handleReadFlag(message, context);
			return;
		}
		final long rowId = message.id;
		pendingIds.add(rowId);
		timer.postDelayed(new Runnable() {
			@Override
			public void run() {
				// the acknowledgement may have come before the row was put here: a row no longer sending (10) stays
				if (pendingIds.remove(rowId)) {
					ChatGroupMessageTable.setReadFlagByMsgIdStrict(context, jucoreMsgId, STATUS_FAILED);
				}
			}
		}, ACK_TIMEOUT_MS);
	}
}
