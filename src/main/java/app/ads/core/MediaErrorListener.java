/*
 * Handles a MediaPlayer error by calling a series of static NativeVideoView helpers. It passes
 * what to the object from g if present, sets d and e to -1 on the object from c, calls b on the
 * object from e, and finally calls h.
 */
package app.ads.core;

import android.media.MediaPlayer;

import com.inmobi.ads.NativeVideoView;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {

    public final NativeVideoView videoView;

    public MediaErrorListener(NativeVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        NativeVideoView.f();
        new StringBuilder("Media Play Error ").append(what).append(",").append(extra);
        if (NativeVideoView.g(videoView) != null) {
            NativeVideoView.g(videoView).a(what);
        }
        if (NativeVideoView.c(videoView) != null) {
            NativeVideoView.c(videoView).d = -1;
            NativeVideoView.c(videoView).e = -1;
        }
        if (NativeVideoView.e(videoView) != null) {
            NativeVideoView.e(videoView).b();
        }
        NativeVideoView.h(videoView);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
