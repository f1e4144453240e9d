/*
 * Makes a ViewPager that swallows any Throwable raised while it decides whether to intercept a
 * touch, printing the stack trace and returning false so the pager keeps running instead of
 * crashing.
 */
package ws.cysano.im.ui.albums.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CMViewPager extends ViewPager {

    public CMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
