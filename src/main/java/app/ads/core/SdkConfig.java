package app.ads.core;

/**
 * The ad SDK's settings that the media selection reads.
 */
public final class SdkConfig {

	private SdkConfig() {
	}

	/** Sizes in bytes: media up to preferredSize are taken first, up to maxSize as a fallback. */
	public static class AdRequestConfig {
		public long preferredSize = 1048576;
		public long maxSize = 3 * 1048576;
		public VastRequest vastRequest = new VastRequest();
	}

	/** Whether to ask the media servers for sizes when no estimate fits, and how long to wait. */
	public static class VastRequest {
		public boolean disabled;
		public long timeoutMillis = 1000;
	}
}
