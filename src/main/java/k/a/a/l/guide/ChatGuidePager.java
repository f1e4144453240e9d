/*
 * Builds a three-page guide in a ViewPager inside rootView and keeps the dot indicator in step
 * with the visible page. showPages inflates the pages on first use or when a static
 * AccountConstants refresh flag is set. It picks a text or call first page and a US or non-US
 * third page, then creates the adapter and the dots. Page changes are forwarded to updateIndicator
 * through selectPageStatic. showPages must run before updateIndicator, since it sets pageViews and
 * the indicator fields.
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

import app.guide.ConsentText;
import app.util.AppInstalledUtil;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;
import ws.cysano.im.ui.guide_page_new.GuidePageNewAdapter;
import ws.cysano.sentry.R;

public class ChatGuidePager {

    public ViewPager pager;
    public ws.cysano.im.ui.guide_page_new.GuidePageNewAdapter pagerAdapter;
    public RelativeLayout rootView;
    public View firstPageView, secondPageView, thirdPageView;
    /**
     * Set when the pages are built; it selects the third-page layout and is passed to the adapter.
     */
    public boolean isUsRegion;

    public List<View> pageViews;
    /**
     * 0 selects the text guide; any other value selects the call guide unless the activity is a
     * ChatActivity.
     */
    public int guideType;
    public int currentPage;
    public TextView navigationText;
    /**
     * One dot per page, taken from the children of indicatorLayout; a disabled dot marks the
     * current page.
     */
    public ImageView[] indicatorViews;
    public LinearLayout indicatorLayout;
    public Activity activity;

    public ChatGuidePager(Activity activity, RelativeLayout rootView, int guideType) {
        this.activity = activity;
        this.rootView = rootView;
        this.guideType = guideType;
    }

    public static void selectPageStatic(ChatGuidePager pager, int position) {
        pager.updateIndicator(position);
    }

    public void showPages() {
        // read and clear the one-shot refresh flag of the guide being shown (text or call)
        boolean refresh;
        // The flag is read and cleared before the rebuild test, so a pending refresh is consumed
        // on every call.
        if ((activity instanceof ChatActivity) || guideType == 0) {
            refresh = AccountConstants.textGuideRefresh;
            AccountConstants.textGuideRefresh = false;
        } else {
            refresh = AccountConstants.callGuideRefresh;
            AccountConstants.callGuideRefresh = false;
        }
        // Rebuilds when any view is missing or a refresh was pending. Otherwise the existing pager
        // and adapter are kept and only the listener is reset.
        if (firstPageView == null || secondPageView == null || thirdPageView == null || refresh) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            if ((activity instanceof ChatActivity) || guideType == 0) {
                firstPageView = inflater.inflate(R.layout.guide_page_new_text_3_views_1, null);
                bindChatTextViews();
            } else {
                firstPageView = inflater.inflate(R.layout.guide_page_new_call_3_views_1, null);
                bindChatCallViews();
            }
            secondPageView = inflater.inflate(R.layout.guide_page_new_text_3_views_2, null);
            isUsRegion = AlertHelper.isUsRegion(activity);
            if (isUsRegion) {
                thirdPageView = inflater.inflate(R.layout.guide_page_new_text_3_views_3_us, null);
                bindUsViews();
            } else {
                thirdPageView = inflater.inflate(R.layout.guide_page_new_text_3_views_3_no_us, null);
            }
            bindCommonViews();
            bindExtraViews();
            // When either of these package checks is true, the cmn_layout block on the second page
            // is hidden.
            if (AppInstalledUtil.isSentryPackage(activity) || AppInstalledUtil.isSafetexPackage(activity)) {
                ((RelativeLayout) secondPageView.findViewById(R.id.cmn_layout)).setVisibility(View.GONE);
            }
            // The list order sets the page order and the number of dots bound; with all three
            // views inflated it holds three pages.
            pageViews = new ArrayList<View>();
            if (firstPageView != null) {
                pageViews.add(firstPageView);
            }
            if (secondPageView != null) {
                pageViews.add(secondPageView);
            }
            if (thirdPageView != null) {
                pageViews.add(thirdPageView);
            }
            pagerAdapter = new ws.cysano.im.ui.guide_page_new.GuidePageNewAdapter(pageViews, activity, guideType, isUsRegion);
            pager = (ViewPager) rootView.findViewById(R.id.guide_page_viewpager);
            pager.setAdapter(pagerAdapter);
            initIndicators();
        }
        // Set on every call, replacing any earlier listener. This relies on the pager set by a
        // build in this or an earlier call.
        pager.setOnPageChangeListener(new ChatPageChangeListener(this));
    }

    public final void bindCommonViews() {

    }

    public final void bindExtraViews() {

    }

    /**
     * The first page must already be inflated, since the views are looked up in firstPageView.
     */
    public final void bindChatCallViews() {
        TextView prvateVoiceTv = (TextView) firstPageView.findViewById(R.id.private_6829_tv);
        TextView Priv8Tv = (TextView) firstPageView.findViewById(R.id.private_6830_tv);
        TextView Priv8Tv1 = (TextView) firstPageView.findViewById(R.id.private_6831_tv);
        prvateVoiceTv.setText(ConsentText.key6829Text(activity));
        Priv8Tv.setText(ConsentText.key6830Text(activity));
        Priv8Tv1.setText(ConsentText.key6831Text(activity));
    }

    public final void bindChatTextViews() {
        TextView privateTextMsgTv = (TextView) firstPageView.findViewById(R.id.private_6802_tv);
        TextView phoneNumberTv = (TextView) firstPageView.findViewById(R.id.private_6803_tv);
        TextView peopleTv = (TextView) firstPageView.findViewById(R.id.private_6804_tv);

        privateTextMsgTv.setText(ConsentText.key6802Text(activity));
        phoneNumberTv.setText(ConsentText.key6803Text(activity));
        peopleTv.setText(ConsentText.key6804Text(activity));
    }

    public final void bindUsViews() {
        TextView basicallyTv = (TextView) thirdPageView.findViewById(R.id.private_text_annoymous_tv);
        TextView diffMode = (TextView) thirdPageView.findViewById(R.id.private_text_connection_tv);
        basicallyTv.setText(ConsentText.key6815Text(activity));
        diffMode.setText(ConsentText.key6816Text(activity));
    }

    /**
     * The layout needs at least as many ImageView children as there are pages. With three pages,
     * dots 0 to 2 are enabled, then dot 0 is disabled.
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
     * With three pages, moving from 0 to 1 passes the test (1 ≤ 1), disables dot 1 and enables dot
     * 0. Moving to 2 hides the dots and text and leaves dot 1 disabled. Moving back to 1 shows
     * them and enables dot 2.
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
            // A repeated position still updates currentPage but touches no dot.
            currentPage = position;
        }
    }

}
