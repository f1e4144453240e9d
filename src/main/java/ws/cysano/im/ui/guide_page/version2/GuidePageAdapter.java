/*
 * Feeds a ViewPager from a prepared list of views and wires up only the last page, which holds the
 * buy button and the premium feature rows. Row clicks go through onClick to the premium detail
 * screen, each row with its own entry of PremiumFeatureTypes.types. The buy button is given a
 * GuidePageClickListener that wraps this adapter. jumpToNextActivity picks what the buy action
 * does from the runtime type of the host activity: it sends a broadcast, opens the number screen,
 * or does both.
 */
package ws.cysano.im.ui.guide_page.version2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.List;

import app.broadcast.BroadcastActions;
import app.guide.pages.GuidePageClickListener;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AppInstalledUtil;

import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;
import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.im.ui.others.advancedversion.PremiumFeaturesChlidActivity;
import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;
import ws.cysano.im.ui.vault.SafeboxActivity;
import ws.cysano.sentry.R;

public class GuidePageAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Pages in display order; the last entry is treated as the page with the buttons, and a null
     * list gives a count of zero.
     */
    public List<View> pageViews;
    /**
     * Host activity; every screen opened here is started from it, and its type selects the branch
     * taken in jumpToNextActivity.
     */
    public Activity activity;
    public RelativeLayout layout;

    public GuidePageAdapter(List<View> pageViews, Activity activity, RelativeLayout layout) {
        this.pageViews = pageViews;
        this.activity = activity;
        this.layout = layout;
    }

    // Called by the buy button listener
    public static void performButtonAction(GuidePageAdapter adapter) {
        adapter.jumpToNextActivity();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added for this position, so the list must
        // keep its order while the pager shows it.
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return null != pageViews ? pageViews.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inserts the page at index 0 of the container and returns the view itself as the page
        // key, which is what lets isViewFromObject compare by identity.
        container.addView(pageViews.get(position), 0);
        // Only the final page gets listeners; for a three-page list that is position 2. The
        // lookups search the container and their results are used without a null check, so these
        // ids must exist in an attached page.
        if (position == pageViews.size() - 1) {
            Button button = (Button) container.findViewById(R.id.buy_phone_number_button);
            button.setOnClickListener(new GuidePageClickListener(this));
            setupCmnLayout(container);
            bindLayoutClicks(container);
        }
        return pageViews.get(position);
    }

    public final void setupCmnLayout(ViewGroup container) {
        // The cmn row is shown and made clickable only in the CysaNo package. Otherwise it keeps
        // its layout visibility and gets no listener.
        if (AppInstalledUtil.isCysaNoPackage(activity)) {
            RelativeLayout cmnLayout = (RelativeLayout) container.findViewById(R.id.cmn_layout);
            cmnLayout.setVisibility(View.VISIBLE);
            cmnLayout.setOnClickListener(this);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public final void bindLayoutClicks(ViewGroup container) {
        RelativeLayout disgreetRelayout = (RelativeLayout) container.findViewById(R.id.discreet_lock_screen_layout);
        disgreetRelayout.setOnClickListener(this);
        RelativeLayout magicRelayout = (RelativeLayout) container.findViewById(R.id.magic_notification_layout);
        magicRelayout.setOnClickListener(this);
        RelativeLayout decoyRelayout = (RelativeLayout) container.findViewById(R.id.decoy_password_layout);
        decoyRelayout.setOnClickListener(this);
        RelativeLayout privateCallRelayout = (RelativeLayout) container.findViewById(R.id.private_call_layout);
        privateCallRelayout.setOnClickListener(this);
        RelativeLayout vaultRelayout = (RelativeLayout) container.findViewById(R.id.storage_layout);
        vaultRelayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: each feature row opens the premium detail screen with its
        // entry of PremiumFeatureTypes.types, from lock screen 1 through storage 5.
        switch (v.getId()) {
        case R.id.back_btn:
            if (activity instanceof GuidePageTelviVexNewActivity) {
                activity.finish();
            }
            break;
        case R.id.discreet_lock_screen_layout: {
            startPremiumFeature(PremiumFeatureTypes.types[1]);
            break;
        }
        case R.id.magic_notification_layout: {
            startPremiumFeature(PremiumFeatureTypes.types[2]);
            break;
        }
        case R.id.decoy_password_layout: {
            startPremiumFeature(PremiumFeatureTypes.types[3]);
            break;
        }
        case R.id.private_call_layout: {
            startPremiumFeature(PremiumFeatureTypes.types[4]);
            break;
        }
        case R.id.storage_layout: {
            startPremiumFeature(PremiumFeatureTypes.types[5]);
            break;
        }
        case R.id.cmn_layout: {
            // The cmn row uses entry 0 and, unlike the other rows, starts the screen for a result,
            // so the host activity receives request code 65283 in onActivityResult.
            Intent intent = new Intent(activity, PremiumFeaturesChlidActivity.class);
            intent.putExtra("Premium_feature_guide_type", "ClickItem");
            intent.putExtra("Premium_feature_guide_child_type", PremiumFeatureTypes.types[0]);
            activity.startActivityForResult(intent, 65283);
        }
        default:
            break;
        }
    }

    public final void startPremiumFeature(String type) {
        Intent intent = new Intent(activity, PremiumFeaturesChlidActivity.class);
        intent.putExtra("Premium_feature_guide_type", "ClickItem");
        intent.putExtra("Premium_feature_guide_child_type", type);
        activity.startActivity(intent);
    }

    public final void startTelviVexActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, PrivateGetAPhoneNumberActivity.class);
        activity.startActivity(intent);
    }

    public final void jumpToNextActivity() {
        // The checks run in order and the first matching host type wins; a host of any other type
        // does nothing. Call history and friend hosts broadcast a view-change action before
        // opening the number screen. A vault host only broadcasts. The standalone guide activity
        // opens the screen and then finishes itself, so Back does not return to the guide.
        if (activity instanceof ChatActivity) {
            startTelviVexActivity();
        } else if (activity instanceof CallHistoryManagerActivity) {
            BroadcastActions.sendBroadcast("action_guide_page_call_view_change", activity);
            startTelviVexActivity();
        } else if (activity instanceof FriendActivity) {
            BroadcastActions.sendBroadcast("action_guide_page_friend_view_change", activity);
            startTelviVexActivity();
        } else if (activity instanceof SafeboxActivity) {
            BroadcastActions.sendBroadcast("action_guide_page_vault_view_change", activity);
        } else if (activity instanceof GuidePageTelviVexNewActivity) {
            startTelviVexActivity();
            activity.finish();
        }
    }
}
