package app.syvevia.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import app.util.FileIntents;

/**
 * The intent that opens a decrypted vault document in another app, by the type its extension
 * names.
 */
public class IntentResolver {

	/** The view intent, or null when the extension names no known type. */
	public static Intent getOpenIntent(File file, Context context) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(dot + 1).toLowerCase(Locale.ROOT));
		if (type == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return FileIntents.setFileDataAndType(context, file, intent, type);
	}
}
