package app.util;

import android.content.Context;

public class MarketUtils {

	/** The store (market) the build was made for: the channel in the manifest's meta-data. */
	public static String getMarketId(Context context) {
		return FileUtils.getChannel(context);
	}
}
