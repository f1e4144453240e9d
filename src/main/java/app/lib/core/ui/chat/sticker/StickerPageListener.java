package app.lib.core.ui.chat.sticker;

import android.support.v4.view.ViewPager;

import ws.cysano.im.ui.chat.sticker.StickerRelativeLayout;

/**
 * Swiping the sticker pages: the empty first and last pages bounce back to the nearest grid,
 * and the page points follow the grid shown.
 */
public class StickerPageListener implements ViewPager.OnPageChangeListener {

	public final StickerRelativeLayout layout;

	public StickerPageListener(StickerRelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		ViewPager pager = StickerRelativeLayout.getViewPager(layout);
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		if (position == 0 && count > 2) {
			pager.setCurrentItem(1);
			return;
		}
		if (position == count - 1 && count > 2) {
			pager.setCurrentItem(count - 2);
			return;
		}
		StickerRelativeLayout.setCurrentPage(layout, position - 1);
		StickerRelativeLayout.updateLightPoints(layout, position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
