package app.shared.core.ui.share;

import java.io.File;

import app.model.net.AppPaths;

/**
 * Plain-file paths in the temp folder for one share to another app: outputPath for a decrypted
 * picture, tempPath for a copied video.
 */
public class ShareTempPaths {

	public String outputPath;
	public String tempPath;

	/** Makes sure the temp folder exists and picks fresh file names in it. */
	public void prepare() {
		File dir = new File(AppPaths.tempDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = "share_" + System.currentTimeMillis();
		outputPath = new File(dir, name + ".jpg").getPath();
		tempPath = new File(dir, name + ".mp4").getPath();
	}
}
