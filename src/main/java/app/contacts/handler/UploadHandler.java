/*
 * Completes one upload round of its ContactUploadThread on message 17. Once uploadIndex has
 * reached totalCount, it sets the static stop flag and saves the upload time. It then stores the
 * results and clears uploading so the next batch may be sent.
 */
package app.contacts.handler;

import android.os.Handler;
import android.os.Message;

import app.util.Logger;

public class UploadHandler extends Handler {
	public final ContactUploadThread owner;

	public UploadHandler( ContactUploadThread _ct) {
		super();
		this.owner=_ct;
	}
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 17) {
			if (owner.uploadIndex >= owner.totalCount) {
				ContactUploadThread.stopped = true;
				ContactUploadThread.saveUploadTime(ContactUploadThread.getContext(owner));
				Logger.info("CID", "-----------------上传邀请完毕 curtime="
						+ System.currentTimeMillis());
			}
			owner.handleQueryResult(msg);
			ContactUploadThread.setUploading(owner, false);
		}
	}
}
