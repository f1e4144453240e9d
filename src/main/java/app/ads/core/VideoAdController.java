package app.ads.core;

/**
 * Drives a native video ad; the player's listeners report through its VideoListener.
 */
public class VideoAdController {

	private static final String TAG = "VideoAdController";

	/** What the controller's owner is told about the video. */
	public interface VideoListener {
		void onVideoPrepared();

		void onVideoPlayed(AdSession ad);

		void onVideoPaused(AdSession ad);

		void onVideoResumed(AdSession ad);

		void onQuartileCompleted(AdSession ad, int quartile);

		void onVideoCompleted(AdSession ad);

		void onVideoError(AdSession ad, int errorCode);

		void fireVideoQ4Beacons(AdSession ad);
	}

	private final VideoListener videoListener;

	public VideoAdController(VideoListener videoListener) {
		this.videoListener = videoListener;
	}

	public static VideoListener getVideoListener(VideoAdController controller) {
		return controller.videoListener;
	}

	public static String getTag() {
		return TAG;
	}
}
