/*
 * Forwards each MediaPlayer buffering-progress callback, with its percent value, to the static
 * NativeVideoView.c along with the video view captured at construction.
 */
package app.ads.core;

import android.media.MediaPlayer;

import com.inmobi.ads.NativeVideoView;

public final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    public final NativeVideoView videoView;

    public BufferingListener(NativeVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        NativeVideoView.c(videoView, percent);
    }
}
