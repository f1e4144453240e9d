/*
 * Stand-in for the native-ad library's banner view (me.dt.nativeadlibary.view), whose ads come
 * from ad networks that can't be reached here. It loads and shows nothing: the view stays empty.
 */
package me.dt.nativeadlibary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdBannerView extends FrameLayout {

	private int placement;
	private boolean alive = true;

	public NativeAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlacement(int placement) {
		this.placement = placement;
	}

	/** Nothing to load: the banner stays empty. */
	public void loadAd() {
	}

	/** Whether the screen is showing, so the banner may refresh. */
	public void setAlive(boolean alive) {
		this.alive = alive;
	}
}
