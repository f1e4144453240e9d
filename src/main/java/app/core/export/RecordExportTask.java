package app.core.export;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.syvevia.ui.SyveViaManifestWriter;
import ws.cysano.im.model.record.RecordData;

/**
 * Writes or deletes one voice record of the vault. A record is its encrypted audio, "X.dat", and
 * beside it "X.manifest", its name, time, length and key (RecordRepository reads them).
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

	/**
	 * Writes the record's manifest beside its encrypted file, in the form documents keep theirs (a
	 * property list encrypted for the user, which SyveViaUtils.readDocument reads), with the
	 * record's own entries after the document's.
	 */
	public void export(RecordData data) throws IOException {
		SyveViaManifestWriter writer = new SyveViaManifestWriter(context, datPath);
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
				+ writer.xmlString("name", data.fileName)
				+ writer.xmlString("type", "wav")
				+ writer.xmlInteger("size", String.valueOf(new File(datPath).length()))
				+ writer.xmlString("aes", data.key)
				+ writer.xmlDate("createtime", data.dateTime.replace(" ", "T") + "Z")
				+ writer.xmlString("duration", data.duration)
				+ writer.xmlInteger("recordtype", String.valueOf(data.type))
				+ writer.xmlInteger("source", String.valueOf(data.source))
				+ writer.xmlInteger("userid", String.valueOf(data.userId))
				+ writer.xmlInteger("voiceid", String.valueOf(data.i))
				+ writer.xmlInteger("totalduration", String.valueOf(data.k))
				+ "</dict>\n</plist>";
		File plain = new File(manifestPath(datPath) + ".xml");
		FileOutputStream out = new FileOutputStream(plain);
		try {
			out.write(plist.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		boolean saved = new LocalCrypto().encryptFileWithId(plain.getPath(), manifestPath(datPath),
				AppState.getInstance().getUserId());
		plain.delete();
		if (!saved) {
			throw new IOException("manifest not encrypted: " + manifestPath(datPath));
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
