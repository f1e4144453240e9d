package app.client.main.core.record;

import java.io.File;
import java.util.ArrayList;

import app.client.main.core.repository.RecordRepository;
import app.core.AppState;
import app.model.net.AppPaths;
import ws.cysano.im.model.record.RecordData;

/**
 * The voice messages of chats the user has saved as records (type 1), in their own folder
 * under the user's records. The record list shows them as one row, marked by the placeholder
 * date, once at least one is saved.
 */
public class ChatRecordRepository {

	/** The date (and name, length and path) of the row that stands for the saved chat records. */
	public static final String TEMP_DATE = "chat_record_item";
	public static final String placeholder = TEMP_DATE;

	/** The folder of the saved chat records, ending in '/'. */
	public String getDirectory() {
		return AppPaths.recordRootDir + AppState.getInstance().getUserId() + "/chat/";
	}

	/** Makes the folder and its temp folder if they are missing. */
	public void init() {
		new File(getDirectory() + "temp").mkdirs();
	}

	/** Whether any chat record is saved. */
	public boolean isEnabled() {
		return !queryAll().isEmpty();
	}

	public ArrayList<RecordData> queryAll() {
		return RecordRepository.load(getDirectory());
	}
}
