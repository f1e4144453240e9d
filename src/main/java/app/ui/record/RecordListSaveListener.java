package app.ui.record;

import app.ui.dialog.record.RecordListSelectListener;

import ws.cysano.im.ui.record.RecordListActivity;

/**
 * "Yes" of "save the recording?": the recording stops and is saved, then the screen closes (RecordListSelectListener).
 */
public class RecordListSaveListener extends RecordListSelectListener {

	public RecordListSaveListener(RecordListActivity activity) {
		super(activity);
	}
}
