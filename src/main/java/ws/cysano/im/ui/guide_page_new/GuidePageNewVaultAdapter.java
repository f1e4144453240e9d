/*
 * Supplies a fixed list of pre-built page views to a ViewPager for a guide flow and wires up the
 * controls on the last page. When the last page is instantiated, its vault button gets a listener
 * built around this adapter. The cmn_layout row is shown or hidden by package checks and
 * guideType, and three feature rows are routed to this adapter's onClick. Feature rows open
 * PremiumFeaturesChlidActivity with a "ClickItem" guide type and a feature string from
 * PremiumFeatureTypes.features. The cmn_layout row does the same but asks for a result.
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

import app.broadcast.BroadcastActions;
import k.a.a.l.guide.VaultAdapterClickListener;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AppInstalledUtil;

import ws.cysano.im.ui.guide_page.version2.GuidePageTelviVexNewActivity;
import ws.cysano.im.ui.others.advancedversion.PremiumFeaturesChlidActivity;
import ws.cysano.im.ui.vault.SafeboxActivity;
import ws.cysano.sentry.R;

public class GuidePageNewVaultAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Pages are indexed by ViewPager position. getCount returns 0 when this is null, but
     * instantiateItem and destroyItem index it directly.
     */
    public List<View> pageViews;
    public Activity activity;
    /**
     * A value of 3 drives the cmn_layout handling and the broadcast in reportViewChange, whatever
     * the package or host.
     */
    public int guideType = 0;

    public GuidePageNewVaultAdapter(List<View> views, Activity activity, int guideType) {
        this.pageViews = views;
        this.activity = activity;
        this.guideType = guideType;
    }

    /**
     * adapter must be non-null.
     */
    public static void refreshAdapter(GuidePageNewVaultAdapter adapter) {
        // Delegates to reportViewChange, so whether anything is broadcast depends on this
        // adapter's activity and guideType.
        adapter.reportViewChange();
    }

    @Override
    public int getCount() {
        return pageViews != null ? pageViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object objs) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Index 0 adds the page before any children the container already holds.
        container.addView(pageViews.get(position), 0);
        // Only the last page is wired. With 3 views, only position 2 triggers the lookups below,
        // which search the whole container and so find the ids in the page just added.
        if (position == (pageViews.size() - 1)) {
            Button vaultBtn = (Button) container.findViewById(R.id.enter_vault_button);
            vaultBtn.setOnClickListener(new VaultAdapterClickListener(this));

            updateCmnLayout(container);

            bindItemClicks(container);
        }

        return pageViews.get(position);
    }

    public final void updateCmnLayout(ViewGroup container) {
        // The two checks can overlap. With guideType 3 the row is first made visible and
        // clickable, then the second check also matches and hides it, so the later GONE wins.
        if (AppInstalledUtil.isMainPackage(activity) || guideType == 3) {
            RelativeLayout cmnLayout = (RelativeLayout) container.findViewById(R.id.cmn_layout);
            cmnLayout.setVisibility(View.VISIBLE);
            cmnLayout.setOnClickListener(this);
        }
        if (AppInstalledUtil.isImOrSafeboxPackage(activity) || guideType == 3 || AppInstalledUtil.isVariantPackage(activity)) {
            RelativeLayout cmnLayout = (RelativeLayout) container.findViewById(R.id.cmn_layout);
            cmnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Feature rows map to features indices 1 to 5 as listed below, and index 0 goes to the
        // cmn_layout row.
        switch (v.getId()) {
            case R.id.discreet_lock_screen_layout:
                startPremiumFeature(PremiumFeatureTypes.features[1]);
                break;

            case R.id.decoy_password_layout:
                startPremiumFeature(PremiumFeatureTypes.features[3]);
                break;

            case R.id.storage_layout:
                startPremiumFeature(PremiumFeatureTypes.features[5]);
                break;

            case R.id.private_call_layout:
                startPremiumFeature(PremiumFeatureTypes.features[4]);
                break;

            case R.id.magic_notification_layout:
                startPremiumFeature(PremiumFeatureTypes.features[2]);
                break;

            case R.id.cmn_layout: {
                Intent intent = new Intent(activity, PremiumFeaturesChlidActivity.class);
                intent.putExtra("Premium_feature_guide_type", "ClickItem");
                intent.putExtra("Premium_feature_guide_child_type", PremiumFeatureTypes.features[0]);
                // Unlike startPremiumFeature, this launch asks for a result with a fixed request
                // code, so the result returns to the host activity's onActivityResult.
                activity.startActivityForResult(intent, 65283);
            }
            break;
            case R.id.back_btn:
                // Closes the host only when it is a GuidePageTelviVexNewActivity; with any other
                // host the click does nothing.
                if (activity instanceof GuidePageTelviVexNewActivity) {
                    activity.finish();
                }
                break;

            default:
                break;
        }
    }

    public final void bindItemClicks(ViewGroup container) {
        // Each row must exist in the last page's layout. A missing id yields null, and the
        // setOnClickListener call then throws.
        RelativeLayout lockScreenLayout = (RelativeLayout) container.findViewById(R.id.discreet_lock_screen_layout);
        lockScreenLayout.setOnClickListener((View.OnClickListener) this);

        RelativeLayout decoyPwLayout = (RelativeLayout) container.findViewById(R.id.decoy_password_layout);
        decoyPwLayout.setOnClickListener(this);

        RelativeLayout storeLayout = (RelativeLayout) container.findViewById(R.id.storage_layout);
        storeLayout.setOnClickListener(this);
    }

    public final void reportViewChange() {
        if (activity instanceof SafeboxActivity || guideType == 3) {
            BroadcastActions.sendBroadcast("action_guide_page_vault_view_change", activity);
        }
    }

    public final void startPremiumFeature(String featureString) {
        // Plain startActivity with no result, unlike the cmn_layout branch of onClick.
        Intent intent = new Intent(activity, PremiumFeaturesChlidActivity.class);
        intent.putExtra("Premium_feature_guide_type", "ClickItem");
        intent.putExtra("Premium_feature_guide_child_type", featureString);
        activity.startActivity(intent);
    }

}
