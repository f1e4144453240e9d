package app.client.main.core.record;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;

import app.core.AppState;
import app.core.export.RecordExportTask;
import app.crypto.AesRsaCrypto;
import app.crypto.FileCipher;
import app.util.DateFormats;
import app.util.Logger;
import ws.cysano.im.model.record.RecordData;

/** Saves a chat voice message as a chat record (type 1) at the given "X.dat" path. */
public class RecordExporter {

	private static final String TAG = "RecordExporter";

	private final Context context;
	private final String datPath;

	public RecordExporter(Context context, String datPath) {
		this.context = context;
		this.datPath = datPath;
	}

	/**
	 * Encrypts the voice file under a new key and writes the record's manifest; false when either
	 * fails.
	 */
	public boolean export(Activity activity, String voicePath, String name, long durationSeconds, long voiceId) {
		byte[] iv = new AesRsaCrypto().getIv();
		if (new FileCipher(iv).encryptFile(voicePath, datPath) < 0) {
			Logger.error(TAG, "encrypt failed: " + voicePath);
			return false;
		}
		RecordData data = new RecordData();
		data.fileName = name + ".wav";
		data.dateTime = DateFormats.nowDateTime();
		data.duration = String.valueOf(durationSeconds);
		data.key = Base64.encodeToString(iv, Base64.NO_WRAP);
		data.type = 1;
		data.userId = AppState.getInstance().getUserId();
		data.i = voiceId;
		data.k = durationSeconds;
		try {
			export(data);
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "manifest not written: " + e.getMessage());
			return false;
		}
	}

	/** Writes the record's manifest again (e.g. after a rename); a failed write throws. */
	public void export(RecordData data) throws IOException {
		new RecordExportTask(context, datPath).export(data);
	}
}
