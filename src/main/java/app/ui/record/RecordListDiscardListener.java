package app.ui.record;

import app.ui.dialog.record.RecordListCloseListener;

import ws.cysano.im.ui.record.RecordListActivity;

/**
 * "No" of "save the recording?": the screen closes (RecordListCloseListener).
 */
public class RecordListDiscardListener extends RecordListCloseListener {

	public RecordListDiscardListener(RecordListActivity activity) {
		super(activity);
	}
}
