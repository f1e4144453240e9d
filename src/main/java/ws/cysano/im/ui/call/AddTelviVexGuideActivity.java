/*
 * Shows a guide screen whose add button opens PrivatePhoneNumberManagerActivity for a result and
 * whose back controls close it. A TelviVexPackageReceiver bound to this activity is built in the
 * constructor, registered in onCreate for one broadcast action, and unregistered in onDestroy. It
 * therefore receives that action for as long as the screen lives. initData, initViews and
 * onActivityResult have empty bodies, so no result from the launched screen is handled here.
 */
package ws.cysano.im.ui.call;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.call.listeners.TelviVexGuideHelper;
import app.call.listeners.TelviVexPackageReceiver;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AddTelviVexGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built in the constructor, so it already exists when onCreate registers it. onDestroy
     * unregisters the same instance.
     */
    public BroadcastReceiver receiver;
    /**
     * Passed to startActivityForResult when the add button is tapped. The value 101 is not checked
     * anywhere, because onActivityResult is empty.
     */
    public final int requestCode = 101;

    public AddTelviVexGuideActivity() {
        receiver = new TelviVexPackageReceiver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_private_number_guide);
        initViews();
        initData();
        // Runs after the layout is set, so the receiver is active only once the screen exists.
        registerDetailsReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public final void registerDetailsReceiver() {
        // The filter matches only this single action string, so the receiver gets no other
        // broadcasts.
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
        registerReceiver(receiver, filter);
    }

    public final void applyTransition(int startAnim, int endAnim) {
        // The helper is called only when SDK_INT is greater than 4. Otherwise the launch runs with
        // no custom transition.
        if (Build.VERSION.SDK_INT > 4) {
            new TelviVexGuideHelper(this).applyGuideSettings(this, startAnim, endAnim);
        }
    }

    public final void initData() {

    }

    public final void initViews() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_pri_num_btn:
            Intent addTelviVexIntent = new Intent(this, PrivatePhoneNumberManagerActivity.class);
            startActivityForResult(addTelviVexIntent, requestCode);
            // The helper receives the two animation resources right after the launch call.
            applyTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.add_pri_num_guide_back_btn:
        // The back button and its surrounding layout both reach onBackPressed, which finishes the
        // screen.
        case R.id.add_pri_num_guide_back_rl:
            onBackPressed();
            break;

        default:
            break;
        }
    }

}
