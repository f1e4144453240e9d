package k.a.a.l.guide;

import android.support.v4.view.ViewPager;

/**
 * Moves the chat guide's page indicator to the page swiped to.
 */
public class ChatPageChangeListener implements ViewPager.OnPageChangeListener {

	public final ChatGuidePager pager;

	public ChatPageChangeListener(ChatGuidePager pager) {
		this.pager = pager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		ChatGuidePager.selectPageStatic(pager, position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
