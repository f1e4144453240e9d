/*
 * Shows the online vault storage plans a user can subscribe or upgrade to, and hands the chosen
 * plan to a purchase screen. onCreate runs bindViews, loadPlans and setListeners in that order,
 * because loadPlans writes into the text views and list that bindViews looks up. The current plan
 * arrives as the productId intent extra, and loadPlans turns it into the list of higher plans that
 * PlanAdapter renders row by row. Tapping a row opens either the first-purchase screen or the
 * upgrade screen with request code 101. A successful result from that screen is passed back to
 * this activity's caller before it finishes.
 */
package ws.cysano.im.ui.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.analytics.GaReporter;
import app.util.DateTextUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * setListeners registers this activity as the list's item listener, and onClick sends the two back
 * views to onBackPressed.
 */
public class CloudPlanSubscribeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public TextView titleText;
    public TextView subscribeText;
    public ListView planList;

    /**
     * Product id of the plan the user already has; it stays empty for a first subscription, and
     * openPlanActivity uses that emptiness to pick the target screen.
     */
    public String productId = "";
    public PlanAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.view_cloud_plan_cubscribe);
        bindViews();
        loadPlans();
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void bindViews() {
        titleText = (TextView) this.findViewById(R.id.without_plan_top_title_tv);
        subscribeText = (TextView) this.findViewById(R.id.plan_subscribe_tv);
        planList = (ListView) this.findViewById(R.id.gv_package);
    }

    public final void loadPlans() {
        // Keeps the default empty string when the extra is absent, so productId is never null for
        // the equals checks below.
        if (this.getIntent().getStringExtra("productId") != null) {
            productId = this.getIntent().getStringExtra("productId");
        }

        List<String> plans = new ArrayList<String>();
        // With no current plan, all three plans are offered under the layout's default texts.
        // Otherwise the headings switch to upgrade wording and only plans above the current one
        // are listed: ST_AND_IAP_PREMIUM_VAULT leaves just ST_AND_IAP_SUPER_VAULT, and a basic or
        // standard plan both leave premium and super.
        if (DateTextUtil.isEmpty(productId)) {
            plans.add("ST_AND_IAP_BASIC_VAULT");
            plans.add("ST_AND_IAP_PREMIUM_VAULT");
            plans.add("ST_AND_IAP_SUPER_VAULT");
        } else {
            titleText.setText(R.string.Key_6230_upgrade_online_vault);
            subscribeText.setText(R.string.Key_6339_vault_upgrade);
            if (productId.equals("ST_AND_IAP_BASIC_VAULT")) {
                plans.add("ST_AND_IAP_PREMIUM_VAULT");
                plans.add("ST_AND_IAP_SUPER_VAULT");
            } else if (productId.equals("ST_AND_IAP_STANDARD_VAULT")) {
                plans.add("ST_AND_IAP_PREMIUM_VAULT");
                plans.add("ST_AND_IAP_SUPER_VAULT");
            } else if (productId.equals("ST_AND_IAP_PREMIUM_VAULT")) {
                plans.add("ST_AND_IAP_SUPER_VAULT");
            } else if (productId.equals("ST_AND_IAP_SUPER_VAULT")) {
                // The super plan has no entries above it, so the activity closes and returns
                // before any adapter is built.
                this.finish();
                return;
            }

        }
        // An id matching none of the branches reaches here with an empty list, giving a list with
        // no rows.
        adapter = new PlanAdapter(this, plans);
        planList.setAdapter(adapter);
    }

    public final void setListeners() {
        planList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local shadows the field: it is the tapped row's plan, while this.productId stays
        // the plan already owned.
        String productId = adapter.getItem(position);//Selected plan's product id
        openPlanActivity(this.productId, productId);
    }

    public final void openPlanActivity(String parentProductId, String productId) {
        // Both branches send the same two extras and request code 101; only the target screen
        // differs.
        if (DateTextUtil.isEmpty(parentProductId)) {//First time subscription
            Intent intent = new Intent(this, CloudPackageInfoActivity.class);
            intent.putExtra("productId", parentProductId);
            intent.putExtra("cloud_upgrade_productId", productId);
            startActivityForResult(intent, 101);
        } else {//Renewal or upgrade
            Intent intent = new Intent(this, CloudPackageRefillUpgradeNewActivity.class);
            intent.putExtra("productId", parentProductId);
            intent.putExtra("cloud_upgrade_productId", productId);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the screen started with code 101 is forwarded: its extras
        // are copied into a new intent returned to this activity's caller, then this screen
        // closes. A cancelled or failed result leaves the list open.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent();
            i.putExtras(data);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is logged only after the superclass has handled the back press.
        GaReporter.logEventIfNotNull(this, "Cloud Storage", "click_back_btn", "CloudPlanSubscribeActivity", 0L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.without_plan_top_layout_left:
            case R.id.without_plan_left_tv:
                this.onBackPressed();
                break;
        }
    }

    /**
     * Binds each product id string to a row showing an icon, a name, a fixed 365-day expiration
     * text and a price detail.
     */
    class PlanAdapter extends BaseAdapter {

        public List<String> plans = new ArrayList<String>();
        public LayoutInflater inflater;

        public PlanAdapter(Context mContext, List<String> plans) {
            // Holds the caller's list itself, so the rows read the list built in loadPlans.
            this.plans = plans;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return plans.size();
        }

        @Override
        public String getItem(int position) {
            return plans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlanViewHolder holder = null;

            // Rows are inflated once and their child views cached in a PlanViewHolder tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new PlanViewHolder();
                convertView = inflater.inflate(R.layout.view_backup_plan_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.backup_plan_item_iv);
                holder.nameText = (TextView) convertView.findViewById(R.id.backup_plan_item_name_tv);
                holder.timeText = (TextView) convertView.findViewById(R.id.backup_plan_item_time_tv);
                holder.priceDetailText = (TextView) convertView.findViewById(R.id.backup_plan_item_price_detail_tv);
                holder.divider = (ImageView) convertView.findViewById(R.id.line);

                convertView.setTag(holder);
            } else {
                holder = (PlanViewHolder) convertView.getTag();
            }
            String productId = getItem(position);
            holder.timeText.setText(getResources().getString(R.string.Key_6334_expiration_365, 365));
            // Matching uses endsWith on the id. An id that matches no branch keeps whatever icon,
            // name and price the recycled row showed before.
            if (productId.endsWith("ST_AND_IAP_BASIC_VAULT")) {
                String[] basicString = getResources().getString(R.string.cloud_package_basic_tag).split(",");
                holder.icon.setImageResource(R.drawable.cloud_icon_basic);
                holder.nameText.setText(R.string.Key_6609_product_1g_online_vault);
                // Only the first comma-separated field of the plan's tag string is shown as the
                // price detail.
                holder.priceDetailText.setText(basicString[0]);
            } else if (productId.endsWith("ST_AND_IAP_STANDARD_VAULT")) {
                String[] standardString = getResources().getString(R.string.cloud_package_standard_tag).split(",");
                holder.icon.setImageResource(R.drawable.cloud_icon_standard);
                holder.nameText.setText(R.string.Key_6219_standard_plan);
                holder.priceDetailText.setText(standardString[0]);
            } else if (productId.endsWith("ST_AND_IAP_PREMIUM_VAULT")) {
                String[] premiumString = getResources().getString(R.string.cloud_package_premium_tag).split(",");
                holder.icon.setImageResource(R.drawable.cloud_icon_premium);
                holder.nameText.setText(R.string.Key_6610_product_4g_online_vault);
                holder.priceDetailText.setText(premiumString[0]);
            } else if (productId.endsWith("ST_AND_IAP_SUPER_VAULT")) {
                String[] superString = getResources().getString(R.string.cloud_package_super_tag).split(",");
                holder.icon.setImageResource(R.drawable.cloud_icon_super);
                holder.nameText.setText(R.string.Key_6611_product_16g_online_vault);
                holder.priceDetailText.setText(superString[0]);
            }
            // The last row hides its divider; with two plans, position 1 equals size minus 1.
            // Every other row sets the divider visible again, since a recycled row may have had it
            // hidden.
            if (position == plans.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
    /**
     * Holder for one row's child views, stored as that row's tag.
     */
    class PlanViewHolder {
        public ImageView icon;
        public ImageView divider;
        public TextView nameText;
        public TextView priceDetailText;
        public TextView timeText;

        public PlanViewHolder() {}
    }
}
