/*
 * Stand-in for InMobi's InMobiBanner (com.inmobi.ads), a banner of an ad network that can't be
 * reached here. It shows nothing; a(boolean), the refresh the banner's timer asks for, has
 * nothing to load.
 */
package com.inmobi.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InMobiBanner extends RelativeLayout {

	public InMobiBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Refreshes the banner (the flag: whether the refresh is a timed one). Nothing to load. */
	public void a(boolean timed) {
	}
}
