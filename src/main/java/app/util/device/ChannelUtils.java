/*
 * Decides from the distribution channel and the locale country whether the app counts as CN or
 * non-store. Both checks return true when the channel is neither GooglePlay nor sanxing, or when
 * the country is CN.
 */
package app.util.device;

import android.content.Context;

import app.util.FileUtils;

public class ChannelUtils {

    /**
     * For example, channel GooglePlay with country cn gives true, and with country US gives false.
     */
    public static boolean isCnOrNonStore(String channel, String country) {
        return (!"GooglePlay".equalsIgnoreCase(channel) && !"sanxing".equals(channel))
                || "CN".equalsIgnoreCase(country);
    }

    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * True unless the channel is a store channel and the locale country is not CN.
     */
    public static boolean isCnOrNonStoreChannel(Context context) {
        String channel = FileUtils.getChannel(context);
        String country = context.getResources().getConfiguration().locale.getCountry();
        // Here the channel names are compared case-sensitively, unlike in isCnOrNonStore, so
        // googleplay counts as a non-store channel.
        if ((!channel.equals("GooglePlay") && !channel.equals("sanxing")) || "CN"
                .equalsIgnoreCase(country)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getChannel(Context context) {
        return FileUtils.getChannel(context);
    }

}
