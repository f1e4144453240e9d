/*
 * Passes an error code from the video view to the owner's video listener as onVideoError for the
 * captured AdSession, and does nothing when there is no listener.
 */
package app.ads.core;

import com.inmobi.ads.NativeVideoView;

public final class VideoErrorListener implements NativeVideoView.a_2 {

    public final VideoAdController owner;
    public final AdSession ad;

    public VideoErrorListener(VideoAdController owner, AdSession ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public final void a(int errorCode) {
        if (VideoAdController.getVideoListener(this.owner) != null) {
            // A listener exception is caught here, so it does not propagate back to the caller.
            try {
                VideoAdController.getVideoListener(this.owner).onVideoError(this.ad, errorCode);
            } catch (Exception e) {
                VideoAdController.getTag();
                new StringBuilder("SDK encountered unexpected error in handling the onVideoError event; ").append(e.getMessage());
            }
        }
    }
}
