package app.ads.core;

/**
 * One media file of a VAST ad: its URL, its bitrate in kbit/s and its estimated size in MB.
 */
public class VastAd {

	public final String url;

	public int bitrate;

	public double estimatedSize;

	public VastAd(String url) {
		this.url = url;
	}
}
