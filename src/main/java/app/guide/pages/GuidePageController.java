/*
 * Drives a three-page introductory ViewPager inside rootView. It inflates the pages, fills their
 * titles, images and button texts according to the type of the host activity, and keeps a row of
 * indicator dots in step with the page shown. setupViewPager must run before the other methods,
 * since they read the views and adapter it creates. The GuidePageAdapter serves both as the pages'
 * adapter and as the back buttons' click listener. The current dot is the disabled one, and the
 * dots and navigation text are hidden on the last page.
 */
package app.guide.pages;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.guide.ConsentText;

import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;
import ws.cysano.im.ui.guide_page.version2.GuidePageAdapter;
import ws.cysano.im.ui.guide_page.version2.GuidePageTelviVexNewActivity;
import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.im.ui.vault.SafeboxActivity;
import ws.cysano.sentry.R;

public class GuidePageController {
    public List<View> pageViews;
    public View firstPageView;
    public View secondPageView;
    public View thirdPageView;
    public ViewPager viewPager;
    public GuidePageAdapter pageAdapter;
    public TextView firstTitle;
    public ImageView firstImage;
    public TextView firstText;

    public TextView secondTitle;
    public ImageView secondImage;
    public TextView secondText;

    public TextView thirdTitle;
    public Button buyNumberButton;

    public LinearLayout indicatorLayout;
    /**
     * Holds one dot per entry of pageViews, in the same order, taken from the first children of
     * indicatorLayout.
     */
    public ImageView[] indicators;
    /**
     * Index of the page last passed to updateIndicator; its dot is the disabled one unless it is
     * the last page.
     */
    public int currentPage;
    public TextView navigationText;
    public RelativeLayout disguiseItemView; // this layout is click area

    public Button firstBackButton;
    public Button secondBackButton;
    public Button thirdBackButton;

    public Activity activity;
    public RelativeLayout rootView;

    public GuidePageController(Activity activity, RelativeLayout rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    /**
     * Static entry point for callers that hold the controller; it only forwards to
     * updateIndicator.
     */
    public static void selectPage(GuidePageController guideController, int index) {
        guideController.updateIndicator(index);
    }

    /**
     * indicatorLayout needs at least as many ImageView children as there are pages, or the cast or
     * the setEnabled call fails. All dots are enabled and then the first is disabled, marking page
     * 0 as current, and both the dots and the navigation text are made visible.
     */
    public final void initIndicators() {
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.guide_page_navigation_indicator_layout);
        navigationText = (TextView) rootView.findViewById(R.id.guide_page_navigation_textview);
        indicators = new ImageView[pageViews.size()];

        for (int i = 0; i < pageViews.size(); i++) {
            indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
            indicators[i].setEnabled(true);
        }
        currentPage = 0;
        indicators[currentPage].setEnabled(false);
        indicatorLayout.setVisibility(View.VISIBLE);
        navigationText.setVisibility(View.VISIBLE);
    }

    public void setupViewPager() {
        // Pages are inflated and the adapter built only when a page view is missing, so repeated
        // calls keep the existing views and adapter, while the click listeners and a new
        // GuidePageChangeListener are attached on every call. findPageViews must precede
        // setPageTexts, which writes into the views it finds, and pageViews must be filled before
        // initIndicators sizes the dots from it.
        if (firstPageView == null || secondPageView == null || thirdPageView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            firstPageView = inflater.inflate(R.layout.guide_page_3_views_1, null);
            secondPageView = inflater.inflate(R.layout.guide_page_3_views_2, null);
            thirdPageView = inflater.inflate(R.layout.guide_page_3_views_3, null);

            findPageViews();
            setPageTexts();
            pageViews = new ArrayList<>();
            pageViews.add(firstPageView);
            pageViews.add(secondPageView);
            pageViews.add(thirdPageView);
            disguiseItemView = (RelativeLayout) rootView.findViewById(R.id.guide_page_disguise_feature_click_item_view);
            pageAdapter = new GuidePageAdapter(pageViews, activity, disguiseItemView);
            viewPager = (ViewPager) rootView.findViewById(R.id.guide_page_viewpager);
            viewPager.setAdapter(pageAdapter);
            initIndicators();
        }
        bindClickListeners();
        // setOnPageChangeListener holds a single listener, so each call replaces the previous one
        // instead of adding another.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
    }

    /**
     * Every page layout has its own back_btn, so the id is looked up inside each page view to get
     * three distinct buttons. The third page has only a title and the buy-number button, with no
     * image or body text.
     */
    public final void findPageViews() {
        firstTitle = (TextView) firstPageView.findViewById(R.id.guide_page_3_views_1_title_textview);
        firstImage = (ImageView) firstPageView.findViewById(R.id.guide_page_3_views_1_imageview);
        firstText = (TextView) firstPageView.findViewById(R.id.guide_page_3_views_1_textview);
        firstBackButton = (Button) firstPageView.findViewById(R.id.back_btn);

        secondTitle = (TextView) secondPageView.findViewById(R.id.guide_page_3_views_2_title_textview);
        secondImage = (ImageView) secondPageView.findViewById(R.id.guide_page_3_views_2_imageview);
        secondText = (TextView) secondPageView.findViewById(R.id.guide_page_3_views_2_textview);
        secondBackButton = (Button) secondPageView.findViewById(R.id.back_btn);

        thirdTitle = (TextView) thirdPageView.findViewById(R.id.guide_page_3_views_3_title_textview);
        buyNumberButton = (Button) thirdPageView.findViewById(R.id.buy_phone_number_button);
        thirdBackButton = (Button) thirdPageView.findViewById(R.id.back_btn);
    }

    /**
     * An activity of any other type keeps the layouts' default texts. Only
     * GuidePageTelviVexNewActivity makes the back buttons visible.
     */
    public final void setPageTexts() {
        // Three of the five activity types take the second page's body from
        // ConsentText.key6700Text, while ChatActivity and SafeboxActivity use string resources.
        // SafeboxActivity alone uses vault images, the same title on pages one and two, and a
        // different buy button text.
        if (activity instanceof ChatActivity) {
            firstTitle.setText(R.string.private_texting);
            firstImage.setBackgroundResource(R.drawable.guide_page_msg);
            firstText.setText(R.string.Key_6704);

            secondTitle.setText(R.string.contacts_hidden_contacts);
            secondImage.setBackgroundResource(R.drawable.guide_page_contacts);
            secondText.setText(R.string.Key_6695);

            thirdTitle.setText(R.string.Key_6701);
            buyNumberButton.setText(R.string.Key_6699);
        } else if (activity instanceof CallHistoryManagerActivity) {
            firstTitle.setText(R.string.Key_6098_private_call);
            firstImage.setBackgroundResource(R.drawable.guide_page_call);
            firstText.setText(R.string.Key_6703);

            secondTitle.setText(R.string.contacts_hidden_contacts);
            secondImage.setBackgroundResource(R.drawable.guide_page_contacts);
            secondText.setText(ConsentText.key6700Text(activity));

            thirdTitle.setText(R.string.Key_6701);
            buyNumberButton.setText(R.string.Key_6699);
        } else if (activity instanceof FriendActivity) {
            firstTitle.setText(R.string.Key_6098_private_call);
            firstImage.setBackgroundResource(R.drawable.guide_page_call);
            firstText.setText(R.string.Key_6702);

            secondTitle.setText(R.string.contacts_hidden_contacts);
            secondImage.setBackgroundResource(R.drawable.guide_page_contacts);
            secondText.setText(ConsentText.key6700Text(activity));

            thirdTitle.setText(R.string.Key_6701);
            buyNumberButton.setText(R.string.Key_6699);
        } else if (activity instanceof SafeboxActivity) {
            firstTitle.setText(R.string.upgrade_private_box_title);
            firstImage.setBackgroundResource(R.drawable.guide_page_vault_1);
            firstText.setText(R.string.Key_6697);

            secondTitle.setText(R.string.upgrade_private_box_title);
            secondImage.setBackgroundResource(R.drawable.guide_page_vault_2);
            secondText.setText(R.string.Key_6705);

            thirdTitle.setText(R.string.Key_6701);
            buyNumberButton.setText(R.string.Key_6706);
        } else if (activity instanceof GuidePageTelviVexNewActivity) {
            firstTitle.setText(R.string.Key_6098_private_call);
            firstImage.setBackgroundResource(R.drawable.guide_page_call);
            firstText.setText(R.string.Key_6702);
            firstBackButton.setVisibility(View.VISIBLE);

            secondTitle.setText(R.string.contacts_hidden_contacts);
            secondImage.setBackgroundResource(R.drawable.guide_page_contacts);
            secondText.setText(ConsentText.key6700Text(activity));
            secondBackButton.setVisibility(View.VISIBLE);

            thirdTitle.setText(R.string.Key_6701);
            buyNumberButton.setText(R.string.Key_6699);
            thirdBackButton.setVisibility(View.VISIBLE);
        } 
    }

    /**
     * All three back buttons share one listener, pageAdapter, which must already exist when this
     * runs.
     */
    public final void bindClickListeners() {
        firstBackButton.setOnClickListener(pageAdapter);
        secondBackButton.setOnClickListener(pageAdapter);
        thirdBackButton.setOnClickListener(pageAdapter);
    }

    /**
     * Example with three pages: from currentPage 0, position 1 disables dot 1, enables dot 0 and
     * returns with currentPage 1. Position 2 then hides the dots and text and sets currentPage to
     * 2, while dot 1 stays disabled. Going back to 1 shows them again and re-enables dot 2. A
     * position equal to currentPage, or outside 0 to size minus 1, changes no view and only stores
     * the position.
     */
    public final void updateIndicator(int position) {
        // last page
        if (position == pageViews.size() - 1) {
            indicatorLayout.setVisibility(View.GONE);
            navigationText.setVisibility(View.GONE);
        } else if (position >= 0 && position <= pageViews.size() - 2) {
            // first and second page
            if (currentPage == position) {
                // do nothing
            } else {
                indicatorLayout.setVisibility(View.VISIBLE);
                navigationText.setVisibility(View.VISIBLE);
                indicators[position].setEnabled(false);
                indicators[currentPage].setEnabled(true);
                currentPage = position;
                return;
            }
        }
        currentPage = position;
    }
}
