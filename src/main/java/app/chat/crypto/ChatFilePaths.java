/*
 * Builds and keeps the file-system paths for one chat media item under the AppPaths directories.
 * Most builders take the current millisecond time as one base name. The paths set by a single call
 * therefore share that name and differ only in directory and suffix, while two calls in the same
 * millisecond yield equal names. Each path passes through joinPath, which creates the directory on
 * disk first. Callers read the public fields after running the builder they need.
 */
package app.chat.crypto;

import java.io.File;
import java.util.Date;

import app.model.net.AppPaths;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class ChatFilePaths {
	public int messageType;
	public int fileType;
	public ChatGroupMessage chatMessage;
	public String thumbnailPath;
	public String photoPath;
	public String photoDataPath;
	public String videoPath;
	public String voicePath;
	public String imageCachePath;
	public String imageDataPath;
	public String thumbDataPath;
	public String previewDataPath;
	public String voiceDataPath;
	public String compressedPhotoPath;
	public String originalPhotoPath;
	public String audioPath;
	public String fileDirPath;
	public String webDirPath;
	public String uploadFilePath;
	public String uploadTempPath;
	public String videoCompressDataPath;
	public String videoCompressPath;
	public String videoDataPath;
	public String htmlPath;
	public int mediaWidth;
	public int mediaHeight;
	public String photoName = null;
	public String photoDataName = null;
	public String thumbName = null;
	public String thumbDataName = null;
	public String emptyString = "";

	public void setUploadFileName(String fileDirPath) {
		uploadFilePath = joinPath(fileDirPath, new Date().getTime() + "");
	}

	public void buildPhotoPaths() {
		String fileName = new Date().getTime() + "";
		imageCachePath = joinPath(AppPaths.imageCacheDir, fileName + ".jpg");
		imageDataPath = joinPath(AppPaths.imageDataDir, fileName + ".dat");
		thumbDataPath = joinPath(AppPaths.thumbDataDir, fileName + ".dat");
		previewDataPath = joinPath(AppPaths.previewDataDir, fileName + ".dat");
	}

	/**
	 * Unlike buildPhotoPaths, this fills the name fields rather than the path fields; thumbName
	 * and thumbDataName share a directory and differ only by the _2 suffix.
	 */
	public void buildThumbPaths() {
		String fileName = new Date().getTime() + "";
		photoName = joinPath(AppPaths.photoDir, fileName + ".jpg");
		photoDataName = joinPath(AppPaths.photoDir, fileName + ".dat");
		thumbName = joinPath(AppPaths.thumbDir, fileName + ".dat");
		thumbDataName = joinPath(AppPaths.thumbDir, fileName + "_2.dat");
	}

	public void buildVoicePaths() {
		String fileName = new Date().getTime() + "";
		voicePath = joinPath(AppPaths.voiceDir, fileName + ".jpg");
		voiceDataPath = joinPath(AppPaths.voiceDataDir, fileName + ".dat");
		videoPath = joinPath(AppPaths.videoDir, fileName + ".dat");
		audioPath = joinPath(AppPaths.audioDir, fileName + ".dat");
	}

	public void buildImagePaths() {
		String fileName = new Date().getTime() + "";
		photoPath = joinPath(AppPaths.photoPathDir, fileName + ".jpg");
		photoDataPath = joinPath(AppPaths.photoDataDir, fileName + ".dat");
		compressedPhotoPath = joinPath(AppPaths.compressedDir, fileName + ".dat");
		originalPhotoPath = joinPath(AppPaths.originalDir, fileName + ".dat");
	}

	/**
	 * Returns the bare file name, while htmlPath receives the full path.
	 */
	public String buildHtmlPath() {
		String fileName = new Date().getTime() + ".html";
		htmlPath = joinPath(AppPaths.htmlDir, fileName);
		return fileName;
	}

	public void buildFileDirPath() {
		String dirName = new Date().getTime() + "";
		fileDirPath = joinPath(AppPaths.fileDir, dirName);
	}

	public void buildWebDirPath() {
		String dirName = new Date().getTime() + "";
		webDirPath = joinPath(AppPaths.webDir, dirName);
	}

	public void buildVideoPaths() {
		String fileName = new Date().getTime() + "";
		String filePath = fileName + ".dat";
		videoCompressPath = joinPath(AppPaths.videoCompressDir, filePath);
		videoCompressDataPath = joinPath(AppPaths.videoCompressDataDir, filePath);
		uploadTempPath = joinPath(AppPaths.tempDir, fileName + ".mp4");
		videoDataPath = joinPath(AppPaths.tempDir, filePath);
	}

	/**
	 * Returns the bare name and overwrites any uploadTempPath set earlier by buildVideoPaths.
	 */
	public String buildPhotoPath() {
		String fileName = new Date().getTime() + ".jpg";
		uploadTempPath = joinPath(AppPaths.tempImageDir, fileName);
		return fileName;
	}

	/**
	 * Creates tempPath with any missing parents when absent, then joins by plain concatenation
	 * with no separator added. tempPath must therefore end in a separator for the result to lie
	 * inside it: a directory string ending in a slash plus 123.jpg gives a path to 123.jpg inside
	 * it.
	 */
	public String joinPath(String tempPath, String photoPath) {
		File tempDir = new File(tempPath);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		File tempFile = new File(tempPath, photoPath);

		return tempPath + photoPath;
	}

	/**
	 * Only the first occurrence is replaced; a path without it is stored unchanged, and a null
	 * argument throws NullPointerException.
	 */
	public void setCompressedPath(String compressedFilePath) {
		compressedPhotoPath = compressedFilePath.replaceFirst("scompress", "fcompress");
	}

	public void buildVideoUploadPaths(String fileDirPath) {
		String fileName = new Date().getTime() + "";
		uploadFilePath = joinPath(fileDirPath, fileName + ".mp4");
		uploadTempPath = joinPath(fileDirPath, fileName + "_temp.mov");
	}

	public void setVideoDataPath(String outputPath) {
		videoDataPath = joinPath(AppPaths.videoCompressDataDir, outputPath);
	}

	public void setVideoCompressPath(String fileName) {
		videoCompressPath = joinPath(AppPaths.videoCompressDir, fileName);
	}

	/**
	 * Returns the text after the last dot, or the whole input when there is no dot or fewer than
	 * two characters follow it. For example, photo.jpg gives jpg (dot at 5, 6 < 8), while a.b
	 * stays a.b (2 >= 2); null and empty input come back unchanged.
	 */
	public static String getFileExtension(String fileName) {
		String filePath = fileName;

		if (fileName == null || fileName.length() <= 0) {
			return filePath;
		}

		int position = fileName.lastIndexOf('.');
		if (position > -1) {
			filePath = fileName.substring(position + 1);
			if (position + 1 >= fileName.length() - 1) {
				filePath = fileName;
			}
		}

		return filePath;
	}

	/**
	 * Cuts at the last dot: archive.tar.gz gives archive.tar and .hidden gives the empty string,
	 * while a name with no dot, null or empty is returned unchanged.
	 */
	public static String stripFileExtension(String fileName) {
		String filePath = fileName;

		if (fileName == null || fileName.length() <= 0)
			return filePath;
		int position = fileName.lastIndexOf('.');
		if (position > -1) {
			if (position < fileName.length()) {
				filePath = fileName.substring(0, position);
			}
		}

		return filePath;
	}
}
