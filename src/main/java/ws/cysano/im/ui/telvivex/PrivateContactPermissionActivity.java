/*
 * Lets the user choose who may reach one of their private numbers (everyone, or only numbers on a
 * list) and whether blocked calls go to voicemail or are rejected. onCreate registers a broadcast
 * receiver, builds the wait dialog and loads the number's PhoneBean plus a
 * DefaultPhoneDataProvider registered with the message router under that number; views are bound
 * only when the bean exists. Clicks flip the two mode flags on the provider and the matching
 * checkmark views. Leaving by back press or the back button runs restoreAndExit, which either
 * warns about an empty list or merges stored and pending list entries and submits them. A Timer
 * task dismisses the wait dialog five seconds after each submission and posts a UI refresh.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.core.base.db.PhoneRecordTable;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.telvivex.PhoneNumberListener;
import app.core.base.model.privatenumber.PhoneNumberSettingsUpdater;
import app.telvivex.DefaultPhoneDataProvider;
import app.telvivex.record.PhoneRecord;
import app.ui.dialog2.CustomDialog;
import app.telvivex.ui.ContactPermissionFailureRunnable;
import app.telvivex.ui.PrivateContactPermissionClickListener;
import app.telvivex.ui.PrivateContactPermissionReceiver;
import app.util.LoadingDialog;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

public class PrivateContactPermissionActivity extends BasePrivateActivity implements View.OnClickListener {
    /**
     * Created in initData and used only when voicemail handling is switched on, to push the bean
     * change at once.
     */
    public PhoneNumberListener permissionDispatcher;

    /**
     * Set in the constructor and nulled after a successful unregister, so a second call to
     * unregisterPermissionReceiver does nothing.
     */
    public BroadcastReceiver permissionReceiver;

    /**
     * Runs DismissWaitTask; onDestroy cancels it, which also drops any task still pending.
     */
    public Timer timer = new Timer();

    /**
     * Comes from the "phone_number" extra and keys the provider registration, the bean lookup and
     * every record query on this screen.
     */
    public String phoneNumber;

    /**
     * The first two layouts each hold a checkmark ImageView at child index 1, which the mode
     * methods show or hide; listLayout opens the number list and is visible only in select-number
     * mode.
     */
    public RelativeLayout anyoneLayout;
    public RelativeLayout selectNumberLayout;
    public RelativeLayout listLayout;

    /**
     * Holds the anyone and select-number flags; the methods below treat it as the source of truth
     * and make the views follow it.
     */
    public DefaultPhoneDataProvider permissionState;

    /**
     * Stays null when no bean is stored for the number, and in that case views are never bound.
     */
    public PhoneBean phoneBean;

    /**
     * Exactly one of the two indicators is visible: voicemail when priority is 0, reject
     * otherwise.
     */
    public ImageView voicemailImageView;

    public ImageView rejectImageView;

    public PrivateContactPermissionActivity() {
        // Built in the constructor because onCreate registers it before initData runs.
        this.permissionReceiver = new PrivateContactPermissionReceiver(this);
    }

    /**
     * These static entry points take the activity as an argument, so helper objects built with it
     * can trigger a refresh or a sync, or read the bean.
     */
    public static void requestRefreshUi(PrivateContactPermissionActivity activity) {
        activity.postRefreshUi();
    }

    public static void requestSync(PrivateContactPermissionActivity activity) {
        activity.syncTelviVexList();
    }

    public static PhoneBean getPhoneBean(PrivateContactPermissionActivity activity) {
        return activity.phoneBean;
    }

    public static void requestWaitDialogAndSync(PrivateContactPermissionActivity activity) {
        activity.showWaitDialogAndSync();
    }

    /**
     * Reads the number from the "phone_number" extra and registers this screen's state under it
     * with the message router. When no stored bean matches, finish() only schedules closing, so
     * the rest of this method still runs and onCreate then skips initViews.
     */
    private void initData() {
        Intent intent = getIntent();
        this.phoneNumber = intent.getStringExtra("phone_number");

        this.permissionState = new DefaultPhoneDataProvider(this, this.phoneNumber);
        AppState.getInstance().getMessageRouter().setDataProvider(this.phoneNumber, this.permissionState);

        // Looked up by the signed-in user's id as a string plus the number; only the first match
        // is used.
        this.phoneBean = TelviVexTableOperation.getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()), this.phoneNumber);
        if (this.phoneBean == null) {
            finish();
        }

        this.permissionDispatcher = new PhoneNumberSettingsUpdater();
    }

    /**
     * Switches to everyone-may-call by showing the anyone checkmark and hiding both the select
     * checkmark and the list entry, then sets the flags so exactly one mode is on.
     */
    public final void setAnyoneMode() {
        ((ImageView) this.anyoneLayout.getChildAt(1)).setVisibility(View.VISIBLE);
        ((ImageView) this.selectNumberLayout.getChildAt(1)).setVisibility(View.GONE);
        this.listLayout.setVisibility(View.GONE);

        this.permissionState.setAnyoneEnabled(true);
        this.permissionState.setSelectNumberEnabled(false);
    }

    public final void toggleSelectNumberMode() {
        // Tapping select-number while it is already on falls back to anyone mode, so both modes
        // are never off together.
        if (this.permissionState.isSelectNumberEnabled()) {
            setAnyoneMode();
        } else {
            ((ImageView) this.anyoneLayout.getChildAt(1)).setVisibility(View.GONE);
            this.permissionState.setAnyoneEnabled(false);
            // This branch runs only when the flag is false, so the flag always ends up true here.
            this.permissionState.setSelectNumberEnabled(!this.permissionState.isSelectNumberEnabled());
            updateSelectNumberView();
            updateListView();
        }
    }

    /**
     * Each update*View method copies one provider flag onto its view without changing state;
     * refreshPermissionViews calls all three.
     */
    public final void updateAnyoneView() {
        if (this.permissionState.isAnyoneEnabled())
            ((ImageView) this.anyoneLayout.getChildAt(1)).setVisibility(View.VISIBLE);
        else {
            ((ImageView) this.anyoneLayout.getChildAt(1)).setVisibility(View.GONE);
        }
    }

    public final void updateListView() {
        if (this.permissionState.isSelectNumberEnabled()) {
            this.listLayout.setVisibility(View.VISIBLE);
        } else
            this.listLayout.setVisibility(View.GONE);
    }

    public final void updateSelectNumberView() {
        if (this.permissionState.isSelectNumberEnabled())
            ((ImageView) this.selectNumberLayout.getChildAt(1)).setVisibility(View.VISIBLE);
        else {
            ((ImageView) this.selectNumberLayout.getChildAt(1)).setVisibility(View.GONE);
        }
    }

    /**
     * Indeterminate and not cancelable, so the user cannot dismiss it while a submission is
     * pending. loadingDialog is the inherited field that DismissWaitTask also closes.
     */
    public final void createProgressDialog() {
        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.setIndeterminate(true);
        this.loadingDialog.setCancelable(false);
    }

    /**
     * Called only when phoneBean is non-null, and the priority check below depends on that.
     */
    public final void initViews() {
        this.anyoneLayout = ((RelativeLayout) findViewById(R.id.private_call_anyone_relativelayout));
        this.selectNumberLayout = ((RelativeLayout) findViewById(R.id.private_call_select_number_relativelayout));
        this.listLayout = ((RelativeLayout) findViewById(R.id.private_call_list_relativelayout));
        // Runs before the voicemail views are looked up, because it touches only the three layouts
        // found just above.
        refreshPermissionViews();

        this.voicemailImageView = ((ImageView) findViewById(R.id.private_block_call_voicemail_imageview));
        this.rejectImageView = ((ImageView) findViewById(R.id.private_block_call_reject_imageview));
        if (this.phoneBean.priority == 0) {
            this.voicemailImageView.setVisibility(View.VISIBLE);
            this.rejectImageView.setVisibility(View.GONE);
        } else {
            this.voicemailImageView.setVisibility(View.GONE);
            this.rejectImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Answers whether leaving now would let nobody call. It returns false at once in anyone mode;
     * otherwise it returns true when the stored list (record type 1), minus pending removals and
     * plus pending additions, is empty.
     */
    public final boolean hasNoPermittedNumbers() {
        if (this.permissionState.isAnyoneEnabled())
            return false;

        ArrayList<PhoneRecord> localNumbers = PhoneRecordTable.queryRecords(1, this.phoneNumber);
        ArrayList<PhoneRecord> tempNumbers = AppState.getInstance().getMessageRouter().getPhoneRecords(1, this.phoneNumber);

        // Merge pending additions (type 1) and removals into the stored list
        if ((tempNumbers != null) && (tempNumbers.size() > 0)) {
            // Example: with stored [A] and a pending A whose type is not 1, A is removed by its
            // number and region and the result is true; a pending type-1 B would instead make it
            // false.
            for (PhoneRecord addedNumber : tempNumbers) {
                if (addedNumber.getType() == 1) {
                    localNumbers.add(addedNumber);
                } else {
                    for (int i = 0; i < localNumbers.size(); i++) {
                        PhoneRecord localRecord = localNumbers.get(i);
                        if ((localRecord.getNumber().equals(addedNumber.getNumber()))
                                && (localRecord.getRegion().equals(addedNumber.getRegion()))) {
                            localNumbers.remove(i);
                            // Each pending record removes at most the first stored entry with the
                            // same number and region.
                            break;
                        }
                    }
                }
            }
        }

        return (localNumbers == null) || (localNumbers.isEmpty());
    }

    /**
     * When neither flag is set, it forces anyone mode, which already updates the views, and
     * returns false so refreshPermissionViews skips its own update.
     */
    public final boolean isPermissionSet() {
        if ((this.permissionState.isAnyoneEnabled()) || (this.permissionState.isSelectNumberEnabled())) {
            return true;
        }
        setAnyoneMode();

        return false;
    }

    public final void registerPermissionReceiver() {
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts sent
        // by this app are delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.permissionReceiver, filter);
        }
    }

    public final void refreshPermissionViews() {
        if (isPermissionSet()) {
            updateAnyoneView();
            updateSelectNumberView();
            updateListView();
        }
    }

    public final void postRefreshUi() {
        // Hands the refresh to the UI thread, because DismissWaitTask calls this from the Timer's
        // thread.
        runOnUiThread(new ContactPermissionFailureRunnable(this));
    }

    public final void unregisterPermissionReceiver() {
        if (this.permissionReceiver != null) {
            try {
                // An IllegalArgumentException means the receiver was not registered; it is ignored
                // and the field stays set.
                unregisterReceiver(this.permissionReceiver);
                this.permissionReceiver = null;
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    /**
     * Shows the wait dialog unless it is already showing, then submits; DismissWaitTask hides the
     * dialog five seconds later.
     */
    public final void showWaitDialogAndSync() {
        if ((this.loadingDialog != null) && (!this.loadingDialog.isShowing())) {
            this.loadingDialog.show();
        }
        syncTelviVexList();
    }

    public final void syncTelviVexList() {
        // Reloads the bean from the table instead of using the field, and returns without
        // submitting when none is stored.
        PhoneBean phoneBean = TelviVexTableOperation
                .getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()), this.phoneNumber);
        if (phoneBean == null) {
            return;
        }
        ArrayList<PhoneRecord> userNumbers = PhoneRecordTable.queryRecords(1, this.phoneNumber);
        // The loop walks the unmodified query result while edits go to a clone, so removing
        // entries does not disturb the iteration.
        ArrayList<PhoneRecord> localNumbers = (ArrayList<PhoneRecord>) userNumbers.clone();
        ArrayList<PhoneRecord> tempNumbers = AppState.getInstance().getMessageRouter().getPhoneRecords(1, this.phoneNumber);
        // A pending type-2 record removes the matching stored record, and a pending type-1 record
        // not already stored is added. Matching uses PhoneRecord.equals. Example: stored [A, B]
        // with pending [B type 2, C type 1] gives [A, C].
        for (PhoneRecord tempRecord : tempNumbers) {
            boolean flag = false;
            for (PhoneRecord userRecord : userNumbers) {
                if (userRecord.equals(tempRecord)) {
                    if (2 == tempRecord.getType()) {
                        localNumbers.remove(userRecord);
                    }
                    flag = true;
                }
            }
            if (flag == false && 1 == tempRecord.getType()) {
                localNumbers.add(tempRecord);
            }
        }

        // Type-2 records for the number are read straight from the table and passed along
        // unchanged.
        ArrayList<PhoneRecord> replacedNumbers = PhoneRecordTable.queryRecords(2, this.phoneNumber);

        PhoneNumberSettingsUpdater updater = new PhoneNumberSettingsUpdater();
        updater.submitNumberChanges(phoneBean, localNumbers, replacedNumbers, 1, true);

        // The dismiss is time-based, fired five seconds after submission, and is not tied to any
        // reply.
        this.timer.schedule(new DismissWaitTask(), 5000L);
    }

    /**
     * The OK button gets a PrivateContactPermissionClickListener bound to this activity.
     */
    public final void showEmptyListWarning() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.warning);
        dialog.showMessageResource(R.string.private_number_specify_number_list_empty_alert);
        dialog.showSingleButton(R.string.ok, new PrivateContactPermissionClickListener(this));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it goes through the same save path as the on-screen back
        // button.
        restoreAndExit();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.private_call_list_relativelayout:
                intent.setClass(this, PrivateSetNumListActivity.class);
                // Forwards the original extra and type 1, the same record type this screen
                // queries.
                intent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.private_call_anyone_relativelayout:
                setAnyoneMode();
                break;
            case R.id.private_call_select_number_relativelayout:
                toggleSelectNumberMode();
                break;
            case R.id.private_block_call_voicemail_relativelayout:
                this.voicemailImageView.setVisibility(View.VISIBLE);
                this.rejectImageView.setVisibility(View.GONE);
                // Voicemail pushes the change through the dispatcher at once, but only when
                // useVoicemail was not already 1. Reject changes only priority here.
                // restoreAndExit writes both choices to the table.
                this.phoneBean.priority = 0;
                if (this.phoneBean.useVoicemail != 1) {
                    this.phoneBean.useVoicemail = 1;
                    this.permissionDispatcher.applyNumberById(1, this.phoneBean);
                }
                break;
            case R.id.private_block_call_reject_relativelayout:
                this.voicemailImageView.setVisibility(View.GONE);
                this.rejectImageView.setVisibility(View.VISIBLE);
                this.phoneBean.priority = 1;
                break;
            case R.id.private_contact_permit_back_btn:
                restoreAndExit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.private_contact_permit);
        // Registered before initData, so even when the bean is missing and views are skipped,
        // onDestroy still has a receiver to unregister.
        registerPermissionReceiver();
        createProgressDialog();
        initData();
        // initData may already have called finish(); returning here keeps initViews from reading a
        // null bean.
        if (this.phoneBean == null) {
            return;
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPermissionReceiver();
        // Cancelling discards a pending DismissWaitTask, and a cancelled Timer cannot schedule new
        // tasks.
        this.timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With an empty list it shows the warning and switches to anyone mode; otherwise it submits.
     * Either way, the bean's voicemail settings are then written for the current user. The method
     * does not call finish itself.
     */
    public final void restoreAndExit() {
        if (hasNoPermittedNumbers()) {
            showEmptyListWarning();
            setAnyoneMode();
        } else {
            showWaitDialogAndSync();
        }

        TelviVexTableOperation.updateVoicemailSettings(String.valueOf(AppState.getInstance().getUserId()), this.phoneBean);
    }

    /**
     * Runs on the Timer's thread and acts only while the dialog is still showing, so a dialog
     * closed earlier triggers no refresh.
     */
    class DismissWaitTask extends TimerTask {
        public DismissWaitTask() {
        }

        @Override
        public void run() {
            if ((PrivateContactPermissionActivity.this.loadingDialog != null)
                    && (PrivateContactPermissionActivity.this.loadingDialog.isShowing())) {
                PrivateContactPermissionActivity.this.loadingDialog.dismiss();
                PrivateContactPermissionActivity.requestRefreshUi(PrivateContactPermissionActivity.this);
            }
        }
    }
}
