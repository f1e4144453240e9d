/*
 * Plays the video whose URI string arrives in the "path" intent extra, in a VideoView with a
 * MediaController. onCreate finds the view, attaches completion and error listeners, then builds
 * the controller and parses the URI. onStart and onResume both set the URI and start playback.
 * onPause saves the position and stops, so onResume can seek back to where playback left off.
 */
package ws.cysano.im.ui.albums;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import app.album.ui.VideoCompletionListener;
import app.album.ui.VideoErrorListener;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PlayVideoActivity extends BaseActivity {
    /**
     * Holds the position saved by onPause; it is -1 once onResume has used it, and 0 before any
     * pause, so the first resume seeks to the start.
     */
    public int savedPosition;

    public VideoView videoView;
    public MediaController mediaController;

    public Uri videoUri;

    /**
     * Set after super.onDestroy; the class's own methods never read it.
     */
    public boolean isDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_play_video);

        findVideoView();
        setVideoListeners();
        initMediaController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isDestroyed = true;
    }

    @Override
    public void onPause() {
        // Read before stopPlayback, which discards the playback state.
        savedPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        // onPause stopped playback, also when the screen was not stopped, so the URI is set and
        // started again before the seek.
        videoView.setVideoURI(videoUri);
        videoView.start();
        if (savedPosition >= 0) {
            videoView.seekTo(savedPosition);
            savedPosition = -1;
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.info("PlayVideoActivity", "videoView start!!");
        videoView.setVideoURI(videoUri);
        videoView.start();
        super.onStart();
    }

    public final void initMediaController() {
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        Intent intent = getIntent();
        // onStart depends on this value, which is set here because onCreate runs first.
        videoUri = Uri.parse(intent.getStringExtra("path"));
    }

    public final void setVideoListeners() {
        videoView.setOnCompletionListener(new VideoCompletionListener(this));

        videoView.setOnErrorListener(new VideoErrorListener(this));
    }

    public final void findVideoView() {
        videoView = (VideoView) findViewById(R.id.videoView);
    }

    // Accessors for VideoCompletionListener and VideoErrorListener.
    public static VideoView getVideoView(PlayVideoActivity activity) {
        return activity.videoView;
    }

    public static MediaController getMediaController(PlayVideoActivity activity) {
        return activity.mediaController;
    }
}
