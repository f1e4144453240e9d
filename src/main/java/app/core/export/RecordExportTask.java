package app.core.export;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ws.cysano.im.model.record.RecordData;

/**
 * Writes or deletes one voice record of the vault. A record is its encrypted audio, "X.dat", and
 * beside it "X.manifest", its name, time, length and key as JSON (RecordRepository reads them).
 */
public class RecordExportTask {

	private final Context context;
	private final String datPath;

	public RecordExportTask(Context context, String datPath) {
		this.context = context;
		this.datPath = datPath;
	}

	/** The manifest that goes with the encrypted file: "dir/a.dat" gives "dir/a.manifest". */
	public static String manifestPath(String datPath) {
		int dot = datPath.lastIndexOf('.');
		return (dot > datPath.lastIndexOf('/') ? datPath.substring(0, dot) : datPath) + ".manifest";
	}

	/** Writes the record's manifest beside its encrypted file. */
	public void export(RecordData data) throws IOException {
		JSONObject json = new JSONObject();
		try {
			json.put("name", data.fileName);
			json.put("dateTime", data.dateTime);
			json.put("duration", data.duration);
			json.put("key", data.key);
			json.put("type", data.type);
			json.put("source", data.source);
			json.put("userId", data.userId);
			json.put("voiceId", data.i);
			json.put("totalDuration", data.k);
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
		FileOutputStream out = new FileOutputStream(manifestPath(datPath));
		try {
			out.write(json.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Deletes the record: its encrypted file, its manifest and its decrypted copy. */
	public void perform() {
		if (datPath == null) {
			return;
		}
		File dat = new File(datPath);
		new File(manifestPath(datPath)).delete();
		String base = dat.getName();
		int dot = base.lastIndexOf('.');
		if (dot > 0) {
			base = base.substring(0, dot);
		}
		new File(dat.getParent(), "temp/" + base + ".wav").delete();
		dat.delete();
	}
}
