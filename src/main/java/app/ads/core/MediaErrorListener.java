package app.ads.core;

import android.media.MediaPlayer;

import com.inmobi.ads.NativeVideoView;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {

    public final NativeVideoView videoView;

    public MediaErrorListener(NativeVideoView ve) {
        videoView = ve;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        NativeVideoView.f();
        new StringBuilder("Media Play Error ").append(i).append(",").append(i2);
        if (NativeVideoView.g(videoView) != null) {
            NativeVideoView.g(videoView).a(i);
        }
        if (NativeVideoView.c(videoView) != null) {
            NativeVideoView.c(videoView).d = -1;
            NativeVideoView.c(videoView).e = -1;
        }
        if (NativeVideoView.e(videoView) != null) {
            NativeVideoView.e(videoView).b();
        }
        NativeVideoView.h(videoView);
        // The error code is passed on before the state fields are reset and the view is cleaned
        // up.
        return true;
    }
}
