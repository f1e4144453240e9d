/*
 * Feeds guide pages to a ViewPager and, on the last page, wires a select button and premium
 * feature rows, much like the version2 adapter. The difference is that branches are chosen by a
 * mode number as well as by the host activity type. The select button gets a
 * NewAdapterClickListener that wraps this adapter, and performButtonAction runs handlePageAction.
 * handlePageAction marks the matching guide as seen in SettingDatabase, then opens either the
 * private number manager or the add-friend screen depending on withPhoneNumber, or broadcasts a
 * vault view change. The cmn row is shown or hidden according to the installed package variant.
 */
package ws.cysano.im.ui.guide_page_new;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.List;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.guide.ConsentText;
import k.a.a.l.guide.NewAdapterClickListener;
import app.premium.analytics.PremiumFeatureTypes;
import app.core.account.AccountConstants;
import app.telvivex.db.SettingDatabase;
import app.util.AppInstalledUtil;

import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;
import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.guide_page.version2.GuidePageTelviVexNewActivity;
import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.im.ui.others.advancedversion.PremiumFeaturesChlidActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.vault.SafeboxActivity;
import ws.cysano.sentry.R;

public class GuidePageNewAdapter extends PagerAdapter implements View.OnClickListener {
    public List<View> pageViews;
    public Activity activity;
    /**
     * 0 is text, 1 is call, 2 is friend and 3 is vault, as matched in handlePageAction; it is
     * tested together with the host type, so either one can select a branch.
     */
    public int mode;
    /**
     * When false, the text and call branches open the add-friend screen instead of the number
     * manager.
     */
    public boolean withPhoneNumber;

    public GuidePageNewAdapter(List<View> pageViews, Activity activity, int mode,
            boolean withPhoneNumber) {
        this.mode = mode;
        this.pageViews = pageViews;
        this.activity = activity;
        this.withPhoneNumber = withPhoneNumber;
    }

    // Called by the select button listener
    public static void performButtonAction(GuidePageNewAdapter adapter) {
        adapter.handlePageAction();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return null != pageViews ? pageViews.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the view itself as the page key, to match the identity check in
        // isViewFromObject. Only the last page gets listeners, and the ids looked up must exist in
        // the container because the results are not null-checked.
        container.addView(pageViews.get(position), 0);
        if (position == pageViews.size() - 1) {
            Button button = (Button) container.findViewById(R.id.select_phone_number_button);
            button.setOnClickListener(new NewAdapterClickListener(this));
            setupCmnLayout(container);
            bindLayoutClicks(container);
        }
        return pageViews.get(position);
    }

    public final void setupCmnLayout(ViewGroup container) {
        if (AppInstalledUtil.isCysaNoPackage(activity)) {
            RelativeLayout cmnLayout = (RelativeLayout) container.findViewById(R.id.cmn_layout);
            cmnLayout.setVisibility(View.VISIBLE);
            cmnLayout.setOnClickListener(this);
        }
        // Runs after the CysaNo check, so if both tests held, the row would end up GONE with its
        // click listener still attached.
        if (AppInstalledUtil.isSentryPackage(activity)
                || AppInstalledUtil.isSafetexPackage(activity)) {
            RelativeLayout cmnLayout = (RelativeLayout) container.findViewById(R.id.cmn_layout);
            cmnLayout.setVisibility(View.GONE);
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
        RelativeLayout privateCallRelayout = (RelativeLayout) container.findViewById(R.id.private_call_layout);
        privateCallRelayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Same id routing as the version2 adapter: the feature rows map to
        // PremiumFeatureTypes.types entries 1 to 5. The cmn row maps to entry 0 and is started for
        // a result with request code 65283 on the host.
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
        // Opens the private number manager, not the number screen used by the version2 adapter.
        intent.setClass(activity, PrivatePhoneNumberManagerActivity.class);
        activity.startActivity(intent);
    }

    public final void startAddFriendActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, AddFriendActivity.class);
        activity.startActivity(intent);
    }

    public final void handlePageAction() {
        // Each test is host type OR mode, and the first match wins. So a ChatActivity host takes
        // the text branch even with mode 3, and a host of another type with mode 1 takes the call
        // branch. A host and mode that match none of the tests do nothing.
        if (activity instanceof ChatActivity || mode == 0) {
            // The guide-seen flag is saved before branching, so it is set whichever screen opens
            // next.
            SettingDatabase.saveSetting(AccountConstants.textGuideKey, true, activity);
            // The text branch also needs ConsentText.canShowConsentText(); for example,
            // withPhoneNumber true with that check false leads to the add-friend screen.
            if (withPhoneNumber && ConsentText.canShowConsentText()) {
                AccountConstants.guideSource = AccountConstants.textPurchaseSource;
                GaReporter.logEventIfNotNull(activity, "Private Number", "私密号码—消息界面购买引导点击",
                        null, 0L);
                startTelviVexActivity();
            } else {
                startAddFriendActivity();
            }
        } else if (activity instanceof CallHistoryManagerActivity || mode == 1) {
            SettingDatabase.saveSetting(AccountConstants.callGuideKey, true, activity);
            // The call branch depends on withPhoneNumber alone.
            if (withPhoneNumber) {
                AccountConstants.guideSource = AccountConstants.callPurchaseSource;
                GaReporter.logEventIfNotNull(activity, "Private Number", "私密号码—电话界面购买引导点击",
                        null, 0L);
                startTelviVexActivity();
            } else {
                startAddFriendActivity();
            }
        } else if (activity instanceof FriendActivity || mode == 2) {
            // 朋友页不做处理
        } else if (activity instanceof SafeboxActivity || mode == 3) {
            BroadcastActions.sendBroadcast("action_guide_page_vault_view_change", activity);
        }
    }
}
