/*
 * Forwards each selected page position to the vault guide pager's indicator update; scroll
 * callbacks are ignored.
 */
package k.a.a.l.guide;

import android.support.v4.view.ViewPager;

public class VaultPageChangeListener implements ViewPager.OnPageChangeListener {
    public final VaultGuidePager pager;

    public VaultPageChangeListener(VaultGuidePager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        VaultGuidePager.selectPageStatic(pager, position);
    }
}
