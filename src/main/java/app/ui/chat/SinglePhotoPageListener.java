/*
 * Reacts to page changes in the single-photo pager. The scroll state and offset callbacks only
 * print to standard output. Selecting a page prints its position and resets every view in the
 * pager adapter.
 */
package app.ui.chat;

import android.support.v4.view.ViewPager;

import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;

public class SinglePhotoPageListener implements ViewPager.OnPageChangeListener {

	public final ChatSinglePhotoActivity activity;

	public SinglePhotoPageListener(ChatSinglePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		System.out.println("onPageScrollStateChanged: arg0=" + arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		System.out.println("onPageScrolled: arg0=" + arg0 + " arg2=" + arg2);
	}

	@Override
	public void onPageSelected(int position) {
		System.out.println("onPageSelected: position=" + position);
		activity.getPagerAdapter().resetAllViews();
	}

}
