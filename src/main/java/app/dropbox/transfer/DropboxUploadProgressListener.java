package app.dropbox.transfer;

import com.dropbox.client2.ProgressListener;

import app.core.AppState;
import app.secure.client.core.doc.DocRecord;
import app.telvivex.db.DocDao;

/**
 * Forwards each tick to the task's progress and saves the byte count as state 3. The uploader
 * only sees the rest of the file, so resumeOffset is added to its bytes.
 */
public class DropboxUploadProgressListener extends ProgressListener{
	public final DropboxUploadTask task;
	
	public DropboxUploadProgressListener(DropboxUploadTask task) {
		this.task = task;
	}
	
	/**
	 * Milliseconds between onProgress calls.
	 */
	@Override
	public long progressInterval() {
		//每0.1秒更新一次进度信息
		return 100;
	}
	
	@Override
	public void onProgress(long bytes, long total) {
		DropboxUploadTask.publishProgressFor(task, new Long[] { Long.valueOf(task.resumeOffset + bytes)});
		DocRecord record = new DocRecord();
		record.state = 3;
		record.bytes = task.resumeOffset + bytes;
		record.taskId = DropboxUploadTask.getTaskId(task);

		DocDao.updateRecord(record, AppState.getInstance().getContext());
	}

}
