/*
 * Playback-finished handler for the video screen: unless the activity is already destroyed, it
 * rewinds the video view to the start and shows the media controller.
 */
package app.album.ui;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import ws.cysano.im.ui.albums.PlayVideoActivity;

public class VideoCompletionListener implements OnCompletionListener {
	public final PlayVideoActivity activity;

	public VideoCompletionListener(PlayVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!activity.isDestroyed) {
			PlayVideoActivity.getVideoView(activity).seekTo(0);
			PlayVideoActivity.getMediaController(activity).show();
		}
	}
}
