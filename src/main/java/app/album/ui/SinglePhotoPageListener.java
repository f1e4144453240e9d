/*
 * Watches the ViewPager of a SinglePhotoActivity1 and stores the latest scroll state on the
 * activity. It shows a toast when a drag cannot move past the first or last photo. onPageSelected
 * raises the loading-video flag and an idle scroll state clears it, so the adapter's resetAllViews
 * runs once after each page change settles.
 */
package app.album.ui;

import android.support.v4.view.ViewPager;

import app.util.ToastUtil;
import ws.cysano.im.ui.albums.SinglePhotoActivity1;
import ws.cysano.sentry.R;

public class SinglePhotoPageListener implements ViewPager.OnPageChangeListener {

    private final SinglePhotoActivity1 activity;

    public SinglePhotoPageListener(final SinglePhotoActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        System.out.println("onPageScrollStateChanged: arg0=" + state);
        // The scroll state is stored through setLastLoadedIndex and read back in onPageScrolled.
        SinglePhotoActivity1.setLastLoadedIndex(activity, state);
        //reset the video loading if the view scroll ends
        if (state == ViewPager.SCROLL_STATE_IDLE && SinglePhotoActivity1.isLoadingVideo(activity)) {
            SinglePhotoActivity1.setLoadingVideo(activity, false);
            SinglePhotoActivity1.getAdapter(activity).resetAllViews();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        System.out.println("onPageScrolled: position=" + position);
        if (SinglePhotoActivity1.getCurrentPage(activity) == 0) {
            // State 1 is SCROLL_STATE_DRAGGING, so a zero offset during a drag on page 0 means the
            // pager cannot move. With a single photo this branch wins, and only the first-page
            // toast appears.
            if (positionOffsetPixels == 0 && SinglePhotoActivity1.getLastLoadedIndex(activity) == 1) {
                ToastUtil.showToast(activity, R.string.first_page);
            }
        } else {
            if (SinglePhotoActivity1.getCurrentPage(activity) == activity.albumList.size() - 1
                    && positionOffsetPixels == 0 && SinglePhotoActivity1.getLastLoadedIndex(activity) == 1) {
                ToastUtil.showToast(activity, R.string.last_page);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        System.out.println("onPageSelected: position=" + position);
        // reset loading video tag
        SinglePhotoActivity1.setLoadingVideo(activity, true);
    }

}
