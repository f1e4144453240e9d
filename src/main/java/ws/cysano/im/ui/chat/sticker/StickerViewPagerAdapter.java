/*
 * Hands a fixed list of ready-made page views to a ViewPager. A page's view is added to the
 * container when instantiated and removed when destroyed, and it is returned as its own key, so
 * isViewFromObject is an identity check.
 */
package ws.cysano.im.ui.chat.sticker;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class StickerViewPagerAdapter extends PagerAdapter {
	public List<View> pageViews;

	public StickerViewPagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
