/*
 * Converts media files by running an ffmpeg binary that is copied from the app assets into the app
 * data directory. convertMedia checks that the source file exists, calls initFfmpeg to install the
 * binary if it is missing, and then calls runFfmpegCommand to start the process. The other public
 * conversion methods only choose the option string. removeLegacyBinary deletes an installed binary
 * once, so the next initFfmpeg copies the PIE asset. initFfmpeg must set the shared ffmpegPath
 * field before any command is built.
 */
package app.ffmpeg;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.core.AppState;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import app.util.Logger;

public class FfmpegUtil {
	public static String ffmpegPath;

	public static synchronized void initFfmpeg(Context context) {
		ffmpegPath = "data/data/";
		ffmpegPath = ffmpegPath + context.getPackageName() + "/ffmpeg";
		try {
			File file = new File(ffmpegPath);
			if (!file.exists()) {
				// The method is already synchronized on FfmpegUtil.class, so this block re-enters
				// the same lock before checking the file again.
				synchronized (FfmpegUtil.class) {
					if (!file.exists()) {
						copyFfmpegBinary(context, ffmpegPath);
						// Makes the copy executable for its owner only. ProcessBuilder needs this
						// before it can start the file.
						file.setExecutable(true, true);
					}
				}
			}
		} catch (IOException e) {
			Logger.error("Ffmpeg", e.getMessage());
		}
	}

	// Deletes an older binary once so that the PIE build is copied in its place
	public static void removeLegacyBinary() {
		// Below API 20 the non-PIE binary stays in use, so there is nothing to replace.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			return;
		}
		Context context = AppState.getInstance().getContext();
		boolean isUsingFFmpegPieBinary = SettingPrefs.getBoolean2(SettingPrefs.isUsingFFmpegPieKey, context);
		if (!isUsingFFmpegPieBinary) {
			// The flag is set before the delete, so the delete runs at most once, even if it
			// fails.
			SettingPrefs.putBoolean2(SettingPrefs.isUsingFFmpegPieKey, true, context);
			ffmpegPath = "data/data/";
			ffmpegPath = ffmpegPath + context.getPackageName() + "/ffmpeg";
			File legacyFile = new File(ffmpegPath);
			if (legacyFile.exists()) {
				legacyFile.delete();
			}
		}
	}

	public static void copyFfmpegBinary(Context context, String path) throws IOException {
		FileOutputStream fos = new FileOutputStream(path);
		InputStream is = null;
		boolean copied = false;
		try {
			// API 20 and higher gets the PIE asset; older devices get the plain one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				is = context.getAssets().open("ffmpeg-pie");
			} else {
				is = context.getAssets().open("ffmpeg");
			}
			byte[] buffer = new byte[1024];
			int len = 0;
			len = is.read(buffer);
			// Copies the asset in 1 KB chunks until read reports the end of the stream.
			while (len > 0) {
				fos.write(buffer, 0, len);
				len = is.read(buffer);
			}
			fos.flush();
			copied = true;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				// On any failure the partly written file is deleted, so the next initFfmpeg finds
				// no file and copies it again, instead of finding a broken binary.
				if (!copied) {
					new File(path).delete();
				}
				fos.close();
			}
		}
	}

	public static void convertMedia(String srcPath, String destPath, String option) {
		if (DateTextUtil.isEmpty(srcPath) || DateTextUtil.isEmpty(destPath)) {
			return;
		}
		Context context = AppState.getInstance().getContext();
		File ff = new File(srcPath);
		if (ff.exists()) {
			try {
				// An IOException from copying or starting the process is logged and not rethrown,
				// so callers receive no sign of failure.
				initFfmpeg(context);
				runFfmpegCommand(context, srcPath, destPath, option);
			} catch (IOException e) {
				Logger.error("Ffmpeg", e.getMessage());
			}
		}
	}

	public static void remuxIfExists(String srcPath, String destPath) {
		File ff = new File(srcPath);
		if (!ff.exists()) {
			return;
		}
		// The command becomes "<ffmpeg> -y -i <src> -vcodec copy -acodec libvo_aacenc <dest>": the
		// video stream is copied and the audio is re-encoded.
		String option = " -vcodec copy -acodec libvo_aacenc ";
		convertMedia(srcPath, destPath, option);
	}

	public static void remuxMedia(String srcPath, String destPath) {
		// Copies every stream into the new container without re-encoding.
		String option = " -c copy ";
		convertMedia(srcPath, destPath, option);
	}

	public static void runFfmpegCommand(Context context, String srcPath, String destPath, String option)
			throws IOException {
		StringBuffer sb = new StringBuffer();
		// Options need a leading and a trailing space because the pieces are joined without
		// separators. The command is split on whitespace, so paths must not contain spaces.
		sb.append(ffmpegPath).append(" -y -i ").append(srcPath).append(option).append(destPath);
		// Example: ffmpegPath with source /a/in.mp4, option " -c copy " and destination /a/out.mp4
		// splits into [ffmpegPath, -y, -i, /a/in.mp4, -c, copy, /a/out.mp4].
		ProcessBuilder pb = new ProcessBuilder(sb.toString().trim().split("\\s+"));
		pb.redirectErrorStream(true);
		Process process = pb.start();
		InputStream is = process.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line;
		try {
			// stdout and the merged stderr are drained to EOF before waitFor so the child is not
			// blocked on a full pipe.
			while ((line = br.readLine()) != null) {
				// Each output line is logged. The -y flag lets ffmpeg overwrite destPath without
				// asking, since nothing is ever written to its input.
				Log.e("########", line);
			}

			try {
				process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} finally {
			br.close();
			// All three process streams are closed here, including stdin, which is never written,
			// and the error stream, which was merged into the input stream.
			process.getOutputStream().close();
			process.getErrorStream().close();
		}
	}

	public static void transcodeToMpeg4(String srcPath, String destPath) {
		// Re-encodes the video to MPEG-4 and the audio with the same encoder that remuxIfExists
		// uses.
		String option = " -vcodec mpeg4 -acodec libvo_aacenc ";
		convertMedia(srcPath, destPath, option);
	}
}
