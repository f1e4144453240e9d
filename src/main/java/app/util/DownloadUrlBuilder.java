package app.util;

import android.content.Context;

/**
 * Where the app is got from: the Google Play page for the Google Play channel, the download page of
 * a channel or install file for the others. The page names the app by its base package
 * "ws.cysano.im"; the callers put their own package in its place.
 */
public class DownloadUrlBuilder {
	public static final String GOOGLE_PLAY = "GooglePlay";
	public static final String MARKET_URL = "market://details?id=ws.cysano.im";
	public static final String DOWNLOAD_PAGE = "http://www.infopages.example/download/";

	/** The address for a channel, an install file's name, or an address; "" for none. */
	public String build(Context context, String target) {
		if (target == null || target.length() == 0) {
			return "";
		}
		if (target.contains("://")) {
			return target;
		}
		if (GOOGLE_PLAY.equals(target)) {
			return MARKET_URL;
		}
		return DOWNLOAD_PAGE + target;
	}

	public String buildUrl(Context context, String target) {
		return build(context, target);
	}

	public String buildDownloadUrl(Context context, String target) {
		return build(context, target);
	}

	public String getDownloadUrl(Context context, String target) {
		return build(context, target);
	}
}
