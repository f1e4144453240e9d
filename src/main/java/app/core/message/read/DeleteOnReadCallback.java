package app.core.message.read;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the chat screen (through its handler) that read-and-delete messages went away once read.
 * A callback added for a message shown on screen waits for the next batch of read receipts.
 */
public class DeleteOnReadCallback {

	/** The chat screen's handler: message 11 reloads its messages. */
	public final Handler handler;
	public final List<DeleteOnReadCallback> waiting = new ArrayList<DeleteOnReadCallback>();

	public DeleteOnReadCallback(Handler handler) {
		this.handler = handler;
	}

	public synchronized void addCallback(DeleteOnReadCallback callback) {
		waiting.add(callback);
	}

	/** The read receipts went out: every waiting callback reports its deletion, once. */
	public void onReadSent() {
		List<DeleteOnReadCallback> done;
		synchronized (this) {
			done = new ArrayList<DeleteOnReadCallback>(waiting);
			waiting.clear();
		}
		for (DeleteOnReadCallback callback : done) {
			callback.onDelete();
		}
	}

	/** A read message was deleted: the screen reloads its messages. */
	public void onDelete() {
		handler.sendEmptyMessage(11);
	}
}
