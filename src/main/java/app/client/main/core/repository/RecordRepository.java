package app.client.main.core.repository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.core.export.RecordExportTask;
import app.model.net.AppPaths;
import app.syvevia.ui.SyveViaUtils;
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
			} catch (IOException | RuntimeException e) {
				// an unreadable manifest: the record is left out
			}
		}
		return records;
	}

	/** Reads the record's manifest, encrypted for the user as RecordExportTask writes it. */
	private static RecordData read(File manifest, String datPath, String base) throws IOException {
		File plain = new File(manifest.getPath() + ".xml");
		if (!new LocalCrypto().decryptFileWithId(manifest.getPath(), plain.getPath(), AppState.getInstance().getUserId())) {
			throw new IOException("manifest not decrypted: " + manifest);
		}
		String text = SyveViaUtils.readFileText(plain.getPath());
		plain.delete();
		RecordData record = new RecordData();
		record.fileName = SyveViaUtils.readPlistString(text, "<key>name</key>");
		record.dateTime = SyveViaUtils.readPlistDate(text, "<key>createtime</key>");
		record.duration = SyveViaUtils.readPlistString(text, "<key>duration</key>");
		record.key = SyveViaUtils.readPlistString(text, "<key>aes</key>");
		record.type = Integer.parseInt(SyveViaUtils.readPlistInteger(text, "<key>recordtype</key>"));
		record.source = Integer.parseInt(SyveViaUtils.readPlistInteger(text, "<key>source</key>"));
		record.userId = Integer.parseInt(SyveViaUtils.readPlistInteger(text, "<key>userid</key>"));
		record.i = Long.parseLong(SyveViaUtils.readPlistInteger(text, "<key>voiceid</key>"));
		record.k = Long.parseLong(SyveViaUtils.readPlistInteger(text, "<key>totalduration</key>"));
		record.filePath = datPath;
		record.tempPath = new File(new File(datPath).getParent(), "temp/" + base + ".wav").getPath();
		return record;
	}
}
