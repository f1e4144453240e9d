/*
 * Ties a TextureView's surface lifecycle to a video view. A newly available surface texture is
 * wrapped in a Surface and handed to the view. On destruction the held surface is released and
 * cleared, and teardown calls follow. On a size change, playback restarts, after a seek to any
 * stored seekPosition, only when field e of the object from c is 3 and both dimensions are
 * positive.
 */
package app.ads.core;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.inmobi.ads.NativeVideoView;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {

    public final NativeVideoView videoView;

    public SurfaceListener(NativeVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    @TargetApi(16)
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        NativeVideoView.a(videoView, new Surface(surfaceTexture));
        NativeVideoView.i(videoView);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The surface is released and then set to null, so a later check of j finds nothing to
        // release.
        if (NativeVideoView.j(videoView) != null) {
            NativeVideoView.j(videoView).release();
            NativeVideoView.a(videoView, null);
        }
        if (NativeVideoView.e(videoView) != null) {
            NativeVideoView.e(videoView).b();
        }
        videoView.c();
        // Returning true tells the TextureView that the SurfaceTexture can be released after this
        // call.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        boolean playing = false;
        if (NativeVideoView.c(videoView) != null && NativeVideoView.c(videoView).e == 3) {
            playing = true;
        }
        boolean hasSize = width > 0 && height > 0;
        if (NativeVideoView.c(videoView) != null && playing && hasSize) {
            if (videoView.getTag() != null) {
                // The tag must be an AdSession holding an Integer under "seekPosition". A missing
                // key fails on unboxing, a tag of another type fails on the cast, and 0 means no
                // seek.
                int seekPosition = ((Integer) ((AdSession) videoView.getTag()).properties.get("seekPosition")).intValue();
                if (seekPosition != 0) {
                    videoView.a(seekPosition);
                }
            }
            videoView.start();
        }
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
