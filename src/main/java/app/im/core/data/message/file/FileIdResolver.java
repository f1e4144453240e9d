package app.im.core.data.message.file;

import java.io.File;

import app.chat.crypto.ChatFilePaths;

/**
 * The id a chat file is sent under: its file name without the extension (chat files are named
 * after the time they were made).
 */
public class FileIdResolver {

	/** "" when there is no path or no such file, so nothing is sent. */
	public static String resolve(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return "";
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return "";
		}
		return ChatFilePaths.stripFileExtension(file.getName());
	}
}
