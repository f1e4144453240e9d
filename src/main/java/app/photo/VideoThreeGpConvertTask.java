package app.photo;

import android.graphics.Bitmap;

import app.chat.crypto.ChatFilePaths;
import app.core.callback.LocalCrypto;
import app.ffmpeg.FfmpegUtil;
import app.image.loader.AsyncTaskBase;
import app.media.VideoUtil;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.Logger;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Makes a video to send in a chat: the picture of its message and, in the background, its video
 * encrypted under the account's key (a 3gp video goes through an MPEG-4 copy first, in
 * uploadTempPath). The screen then uploads it (cleanupSendFiles).
 */
public class VideoThreeGpConvertTask extends AsyncTaskBase<ChatFilePaths, Void, ChatFilePaths> {
	public final ChatListViewActivity activity;

	public VideoThreeGpConvertTask(ChatListViewActivity activity) {
		this.activity = activity;
	}

	/** A frame of the video, encrypted as a JPEG thumbnail at thumbPath; nothing when none can be read. */
	public void saveVideoThumbnail(String videoPath, String thumbPath) {
		Bitmap frame = VideoUtil.getVideoThumbnail(activity, videoPath);
		if (frame != null) {
			new LocalCrypto().encryptThumbWithId(BitmapUtils.bitmapToJpegBytes(frame), thumbPath, activity.accountType);
			BitmapUtils2.recycleBitmap(frame);
		}
	}

	/** The paths, or null when the video could not be encrypted. */
	@Override
	public ChatFilePaths doInBackground(ChatFilePaths... params) {
		ChatFilePaths paths = params[0];
		String source = paths.uploadFilePath;
		if (source.toLowerCase().endsWith(".3gp")) {
			FfmpegUtil.transcodeToMpeg4(source, paths.uploadTempPath);
			source = paths.uploadTempPath;
		}
		if (!new LocalCrypto().encryptFileWithId(source, paths.videoCompressDataPath, activity.accountType)) {
			Logger.info("VideoThreeGpConvertTask", "encrypt video failed: " + paths.uploadFilePath);
			return null;
		}
		return paths;
	}

	@Override
	public void onPostExecute(ChatFilePaths paths) {
		if (paths != null) {
			activity.cleanupSendFiles(paths);
		}
	}
}
