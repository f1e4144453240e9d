/*
 * Maps numeric state codes from the video view onto calls to the owner's video listener: 0 means
 * prepared, 1 played, 2 paused, 3 resumed, and 5 fires the fourth-quartile beacons. Code 4 and any
 * other value are ignored. Each call is wrapped so a listener exception does not escape, and only
 * a failure in onVideoPrepared is also reported to the Logger as an ErrorEvent. All calls except
 * onVideoPrepared pass the captured AdSession.
 */
package app.ads.core;

import android.annotation.SuppressLint;

import com.inmobi.ads.NativeVideoView;

import app.ads.commons.sdk.events.ErrorEvent;
import app.ads.commons.sdk.telemetry.Logger;

public final class VideoStateListener implements NativeVideoView.b_2 {

    public final VideoAdController owner;
    public final AdSession ad;

    public VideoStateListener(VideoAdController owner, AdSession ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public final void a(int prevState) {
        // The listener is checked once here, but each case fetches it again through
        // getVideoListener before calling it.
        if (VideoAdController.getVideoListener(this.owner) == null) {
            return;
        }
        switch (prevState) {
            case 0:
                try {
                    VideoAdController.getVideoListener(this.owner).onVideoPrepared();
                } catch (Exception e) {
                    VideoAdController.getTag();
                    new StringBuilder("SDK encountered unexpected error in handling onVideoPrepared event; ").append(e.getMessage());
                    Logger.getInstance().report(new ErrorEvent(e));
                }
                break;
            case 1:
                try {
                    VideoAdController.getVideoListener(this.owner).onVideoPlayed(this.ad);
                } catch (Exception e) {
                    VideoAdController.getTag();
                    new StringBuilder("SDK encountered unexpected error in handling onVideoPlayed event; ").append(e.getMessage());
                }
                break;
            case 2:
                try {
                    VideoAdController.getVideoListener(this.owner).onVideoPaused(this.ad);
                } catch (Exception e) {
                    VideoAdController.getTag();
                    new StringBuilder("SDK encountered unexpected error in handling onVideoPaused event; ").append(e.getMessage());
                }
                break;
            case 3:
                try {
                    VideoAdController.getVideoListener(this.owner).onVideoResumed(this.ad);
                } catch (Exception e) {
                    VideoAdController.getTag();
                    new StringBuilder("SDK encountered unexpected error in handling onVideoResumed event; ").append(e.getMessage());
                }
                break;
            case 5:
                try {
                    VideoAdController.getVideoListener(this.owner).fireVideoQ4Beacons(this.ad);
                } catch (Exception e) {
                    VideoAdController.getTag();
                    new StringBuilder("SDK encountered unexpected error in handling fireVideoQ4Beacons event; ").append(e.getMessage());
                }
                break;
            default:
                break;
        }
    }
}
