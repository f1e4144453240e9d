/*
 * Handler on the creating thread's looper that reacts only to messages whose what is 1, by calling
 * a(true) on its banner; all other messages are ignored.
 */
package app.ads.core;

import android.os.Handler;
import android.os.Message;

import com.inmobi.ads.InMobiBanner;

public final class BannerHandler extends Handler {

    public InMobiBanner banner;

    public BannerHandler(InMobiBanner inMobiBanner) {
        this.banner = inMobiBanner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            this.banner.a(true);
        }
    }
}
