/*
 * Relays progress callbacks from the video view to the owner's video listener. Every call reports
 * onQuartileCompleted with the given value, and the value 3 also reports onVideoCompleted. Nothing
 * happens when the owner has no listener.
 */
package app.ads.core;

import com.inmobi.ads.NativeVideoView;

public final class VideoCompletionListener implements NativeVideoView.c_2 {

    public final VideoAdController owner;
    public final AdSession ad;

    public VideoCompletionListener(VideoAdController owner, AdSession ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public final void a(int playbackState) {
        if (VideoAdController.getVideoListener(this.owner) != null) {
            VideoAdController.getVideoListener(this.owner).onQuartileCompleted(this.ad, playbackState);
            if (3 == playbackState) {
                // Only the completion call is guarded; an exception from onQuartileCompleted
                // propagates to the caller.
                try {
                    VideoAdController.getVideoListener(this.owner).onVideoCompleted(this.ad);
                } catch (Exception e) {
                    VideoAdController.getTag();
                    new StringBuilder("SDK encountered unexpected error in handling the onVideoCompleted event; ").append(e.getMessage());
                }
            }
        }
    }
}
