/*
 * Builds the three-page vault guide in a ViewPager inside rootView and keeps its dot indicator in
 * step with the visible page. showPages inflates the three fixed layouts when a view is missing or
 * the vault refresh flag is set, creates the adapter and initializes the dots. Page selections
 * reach updateIndicator through VaultPageChangeListener and selectPageStatic. resetViews forces a
 * full rebuild on the next showPages.
 */
package k.a.a.l.guide;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.AppInstalledUtil;
import app.core.account.AccountConstants;
import ws.cysano.im.ui.guide_page_new.GuidePageNewVaultAdapter;
import ws.cysano.sentry.R;

public class VaultGuidePager {

    public ViewPager pager;
    public GuidePageNewVaultAdapter pagerAdapter;
    public RelativeLayout rootView;

    public View firstPageView, secondPageView, thirdPageView;
    public List<View> pageViews;

    public int currentPage;
    public TextView navigationText;
    public ImageView[] indicatorViews;
    public LinearLayout indicatorLayout;
    public Activity activity;
    public int vaultType;

    public VaultGuidePager(Activity activity, RelativeLayout rootView, int vaultType) {
        this.activity = activity;
        this.rootView = rootView;
        this.vaultType = vaultType;
    }

    public static void selectPageStatic(VaultGuidePager pager, int position) {
        pager.updateIndicator(position);
    }

    /**
     * With a view null, the next showPages builds new pages, a new adapter and fresh indicator
     * state.
     */
    public void resetViews() {
        this.firstPageView = null;
        this.secondPageView = null;
        this.thirdPageView = null;
    }

    public void showPages() {
        // The refresh flag is cleared only when a rebuild actually happens.
        if (firstPageView == null || secondPageView == null || thirdPageView == null || AccountConstants.vaultGuideRefresh) {
            AccountConstants.vaultGuideRefresh = false;
            LayoutInflater inflater = LayoutInflater.from(activity);
            firstPageView = inflater.inflate(R.layout.guide_page_new_vault_3_views_1, null);
            secondPageView = inflater.inflate(R.layout.guide_page_new_vault_3_views_2, null);
            thirdPageView = inflater.inflate(R.layout.guide_page_new_vault_3_views_3, null);
            setupFirstPage();
            setupSecondPage();
            // When either package check is true, the cmn_layout block on the third page is hidden.
            if (AppInstalledUtil.isSentryPackage(activity) || AppInstalledUtil.isSafetexPackage(activity)) {
                ((RelativeLayout) thirdPageView.findViewById(R.id.cmn_layout)).setVisibility(View.GONE);
            }
            // Always three pages, so indicatorLayout must supply three dots.
            pageViews = new ArrayList<View>();
            pageViews.add(firstPageView);
            pageViews.add(secondPageView);
            pageViews.add(thirdPageView);
            pagerAdapter = new GuidePageNewVaultAdapter(pageViews, activity, vaultType);
            pager = (ViewPager) rootView.findViewById(R.id.guide_page_viewpager);
            pager.setAdapter(pagerAdapter);
            initIndicators();
        }
        // Set on every call, replacing any earlier listener.
        pager.setOnPageChangeListener(new VaultPageChangeListener(this));
    }

    public final void setupSecondPage() {
    }

    public final void setupFirstPage() {
    }

    /**
     * Needs as many ImageView children as pages; with three pages, dot 0 ends disabled and the
     * rest enabled.
     */
    public final void initIndicators() {
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.guide_page_navigation_indicator_layout);
        navigationText = (TextView) rootView.findViewById(R.id.guide_page_navigation_textview);
        indicatorViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView indicator = (ImageView) indicatorLayout.getChildAt(i);
            indicatorViews[i] = indicator;
            indicator.setEnabled(true);
        }
        currentPage = 0;
        indicatorViews[currentPage].setEnabled(false);
        indicatorLayout.setVisibility(View.VISIBLE);
        navigationText.setVisibility(View.VISIBLE);
    }

    /**
     * With three pages: positions 0 and 1 move the disabled dot, and position 2 hides the dots and
     * text. Returning to 1 shows them again and enables dot 2.
     */
    public final void updateIndicator(int position) {
        if (position >= 0 && position <= pageViews.size() - 2 && currentPage != position) {
            indicatorLayout.setVisibility(View.VISIBLE);
            navigationText.setVisibility(View.VISIBLE);
            indicatorViews[position].setEnabled(false);
            indicatorViews[currentPage].setEnabled(true);
            currentPage = position;
        } else {
            // the last page hides the indicator and the navigation text
            if (position == this.pageViews.size() - 1) {
                indicatorLayout.setVisibility(View.GONE);
                navigationText.setVisibility(View.GONE);
            }
            currentPage = position;
        }
    }

}
