package app.client.main.core.repository;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.core.export.RecordExportTask;
import app.model.net.AppPaths;
import ws.cysano.im.model.record.RecordData;

/**
 * The signed-in user's voice records (AppPaths.recordRootDir + user id): one RecordData for
 * each "X.dat" with its "X.manifest", with its decrypted copy to be at "temp/X.wav".
 */
public class RecordRepository {

	public List<RecordData> getAllRecords() {
		return load(AppPaths.recordRootDir + AppState.getInstance().getUserId() + "/");
	}

	public List<RecordData> getAll() {
		return getAllRecords();
	}

	public ArrayList<RecordData> queryAll() {
		return load(AppPaths.recordRootDir + AppState.getInstance().getUserId() + "/");
	}

	/** The records in the folder, in no particular order. */
	public static ArrayList<RecordData> load(String dir) {
		ArrayList<RecordData> records = new ArrayList<RecordData>();
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return records;
		}
		for (File dat : files) {
			String name = dat.getName();
			if (!dat.isFile() || !name.endsWith(".dat")) {
				continue;
			}
			String datPath = dat.getPath();
			File manifest = new File(RecordExportTask.manifestPath(datPath));
			if (!manifest.exists()) {
				continue;
			}
			try {
				records.add(read(manifest, datPath, name.substring(0, name.length() - 4)));
			} catch (IOException | JSONException e) {
				// an unreadable manifest: the record is left out
			}
		}
		return records;
	}

	private static RecordData read(File manifest, String datPath, String base) throws IOException, JSONException {
		byte[] bytes = new byte[(int) manifest.length()];
		FileInputStream in = new FileInputStream(manifest);
		try {
			int off = 0;
			while (off < bytes.length) {
				int n = in.read(bytes, off, bytes.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} finally {
			in.close();
		}
		JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
		RecordData d = new RecordData();
		d.fileName = json.optString("name", base + ".wav");
		d.dateTime = json.optString("dateTime", "");
		d.duration = json.optString("duration", "");
		d.key = json.optString("key", null);
		d.type = json.optInt("type");
		d.source = json.optInt("source");
		d.userId = json.optInt("userId");
		d.i = json.optLong("voiceId");
		d.k = json.optLong("totalDuration");
		d.filePath = datPath;
		d.tempPath = new File(new File(datPath).getParent(), "temp/" + base + ".wav").getPath();
		return d;
	}
}
