/*
 * Playback error handler for the video screen: it logs both error codes, seeks the video view to
 * its end and shows the media controller. Returning false tells MediaPlayer the error was not
 * handled, so the completion listener is called as well.
 */
package app.album.ui;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;

import app.util.Logger;
import ws.cysano.im.ui.albums.PlayVideoActivity;

public class VideoErrorListener implements OnErrorListener {
	public final PlayVideoActivity activity;

	public VideoErrorListener(PlayVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
		Logger.info("PlayVideoActivity", "error arg1=" + arg1 + " arg2=" + arg2);
		PlayVideoActivity.getVideoView(activity).seekTo(PlayVideoActivity.getVideoView(activity).getDuration());
		PlayVideoActivity.getMediaController(activity).show();
		return false;
	}
}
