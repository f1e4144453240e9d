package app.guide.pages;

import android.support.v4.view.ViewPager;

/**
 * Moves the guide's page indicator to the page swiped to.
 */
public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	public final GuidePageController controller;

	public GuidePageChangeListener(GuidePageController controller) {
		this.controller = controller;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		GuidePageController.selectPage(controller, position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
