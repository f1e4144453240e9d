package core.app.base.ui.privatedoc;

import app.core.AppState;
import app.secure.client.core.doc.DocRecord;
import app.telvivex.db.DocDao;

/**
 * The transfer records of the document screens (the docrecord table through DocDao).
 */
public class DocRecordHelper {

	/**
	 * Records a Dropbox transfer of remotePath to or from localPath (transfer type 0 a download,
	 * 1 an upload); the record's id is the transfer's task id.
	 */
	public static int addDownloadRecord(String remotePath, String localPath, boolean download, long size,
			String rev, String dropboxType) {
		DocRecord record = new DocRecord();
		record.userId = AppState.getInstance().getUserId();
		record.remotePath = remotePath;
		record.localPath = localPath;
		record.filePath = localPath;
		String name = remotePath == null ? "" : remotePath.substring(remotePath.lastIndexOf('/') + 1);
		record.name = name;
		record.fileName = name;
		record.size = size;
		record.type = download ? 0 : 1;
		record.nameIv = dropboxType;
		record.mode = rev;
		int id = DocDao.insertRecord(record, AppState.getInstance().getContext());
		if (id > 0) {
			record.taskId = id;
			DocDao.updateRecord(record, AppState.getInstance().getContext());
		}
		return id;
	}
}
