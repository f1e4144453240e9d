/*
 * Lets the user edit one field of their own profile, picked by the integer "from" intent extra: 1
 * name, 2 state, 3 city, 4 company, 5 about text, 6 gender. onCreate builds the views, then
 * initData loads the account from AppState, fills the single text field or shows the gender list,
 * and schedules a task to run 500 ms later. On save, saveChanges compares the trimmed input with
 * the stored value through isValueChanged and writes any change straight into the shared
 * UserProfile. A changed profile is sent to the server through the client instance while the
 * loading dialog shows; otherwise the screen closes. onResume registers the handler with the
 * client callback, and static helpers give other code that holds the activity access to its
 * fields, the local store step and the tip dialogs.
 */
package ws.cysano.im.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.profile.UserProfile;
import app.core.AppState;
import app.ui.profile.ProfileEditItemHandler;
import app.ui.profile.ProfileEditItemClickListener;
import app.ui.profile.ProfileEditItemTextWatcher;
import app.ui.profile.KeyboardToggleTask;
import app.ui.dialog2.CustomDialog;
import app.ui.adapters.GenderAdapter;
import app.util.SoftKeyboardUtil;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.FileUtils;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class MyProfileEditItemActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * One text field serves all text cases 1 to 5, not only the name.
     */
    public EditText fullNameEdit;
    public UserProfile userProfile;
    public TextView titleView;
    public GenderAdapter genderAdapter;
    /**
     * Set by saveChanges when a field differs, and cleared again before uploading.
     */
    public boolean modified;
    public static String TAG = "MyProfileEditItemActivity";
    public RelativeLayout genderLayout, itemLayout;
    public LoadingDialog loadingDialog;
    public MyClientInstCallback clientCallback;
    public StretchListView genderListView;
    /**
     * Static, so its value is shared by every instance and outlives one screen; case 6 saves its
     * string form.
     */
    public static int selectedGender;
    public AppState profileManager;
    /**
     * Read from the "from" extra, -1 when absent; with -1 no case matches, so the layout's
     * defaults stay and saving just finishes.
     */
    public int fromType;
    public Jucore jucore;
    public IClientInstance clientInstance;
    public TextView backButton, saveButton;
    /**
     * Built with this activity and handed to the client callback in onResume.
     */
    public Handler handler = new ProfileEditItemHandler(this);
    public TextWatcher textWatcher = new ProfileEditItemTextWatcher(this);

    public static UserProfile getUserProfile(MyProfileEditItemActivity activity) {
        return activity.userProfile;
    }

    public static LoadingDialog getLoadingDialog(MyProfileEditItemActivity activity) {
        return activity.loadingDialog;
    }

    public static void storeProfile(MyProfileEditItemActivity activity) {
        activity.saveProfileLocally();
    }

    public static GenderAdapter getGenderAdapter(MyProfileEditItemActivity activity) {
        return activity.genderAdapter;
    }

    public static EditText getFullNameEdit(MyProfileEditItemActivity activity) {
        return activity.fullNameEdit;
    }

    public static int getFromType(MyProfileEditItemActivity activity) {
        return activity.fromType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_profile_edit1_item_back:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                this.finish();
                break;
            case R.id.my_profile_edit1_item_save:
                saveChanges();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is not ready the activity stays without a layout, and initViews and
        // initData are skipped.
        if (!super.isAppReady()) {
            return;
        }
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_profile_edit_item);
        // initData writes into the views, so they must be looked up first.
        initViews();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration runs on every resume, with the handler attached before the callback goes to
        // Jucore.
        clientCallback.registHandler(handler);
        jucore.registInstCallback(clientCallback);

    }

    /**
     * Runs KeyboardToggleTask once on a Timer thread after 500 ms; cancelling in finally ends that
     * thread even if the task throws.
     */
    public final void scheduleDelayedTask() {
        final Timer timer = new Timer();
        final TimerTask task = new KeyboardToggleTask(this);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 500L);
    }

    public final void initData() {
        // set data
        profileManager = AppState.getInstance(this);
        // The account object is edited in place by saveChanges before upload, so AppState's copy
        // changes at once.
        userProfile = profileManager.getAccount();
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        clientCallback = new MyClientInstCallback(this);

        fromType = getIntent().getIntExtra("from", -1);
        // wait 500ms
        scheduleDelayedTask();

        // A non-null gender must be a decimal integer, since Integer.valueOf throws
        // NumberFormatException otherwise; a null gender leaves the list without adapter or
        // listener.
        if (userProfile.gender != null) {
            selectedGender = Integer.valueOf(userProfile.gender);
            genderAdapter = new GenderAdapter(this, getResources().getStringArray(R.array.gender),
                    Integer.valueOf(userProfile.gender));
            genderListView.setAdapter(genderAdapter);
            genderListView.setOnItemClickListener(new ProfileEditItemClickListener(this));
        }
        // For example, from=3 puts addressCity into the field and shows the city title.
        switch (fromType) {
            case 1:
                fullNameEdit.setText(userProfile.fullName);
                titleView.setText(getString(R.string.contacts_nickname));
                break;
            case 2:
                fullNameEdit.setText(userProfile.addressState);
                titleView.setText(R.string.my_profile_address_state);
                break;
            case 3:
                fullNameEdit.setText(userProfile.addressCity);
                titleView.setText(R.string.my_profile_address_city);
                break;
            case 4:
                fullNameEdit.setText(userProfile.company);
                titleView.setText(R.string.my_profile_company);
                break;
            case 5:
                fullNameEdit.setText(userProfile.aboutMe);
                titleView.setText(getString(R.string.Key_5263_user_about));
                break;
            case 6:
                // Gender uses the list instead of the text field, so the text layout is hidden.
                genderLayout.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.GONE);
                titleView.setText(R.string.my_profile_gender);
                break;
        }

        // Puts the cursor after any prefilled text, so "Paris" gives selection 5.
        if (fullNameEdit.getText().length() > 0) {
            fullNameEdit.setSelection(fullNameEdit.getText().length());
        }

        // Added after the setText calls, so filling in the old value does not fire the watcher.
        fullNameEdit.addTextChangedListener(textWatcher);
    }

    public final void initViews() {
        backButton = (TextView) findViewById(R.id.my_profile_edit1_item_back);
        backButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.my_profile_edit1_item_save);
        saveButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.my_profile_edit1_item_title);
        fullNameEdit = (EditText) findViewById(R.id.my_profile_edit_fullname_textview);
        loadingDialog = new LoadingDialog(this);
        genderLayout = (RelativeLayout) findViewById(R.id.my_profile_edit_gender_rl);
        itemLayout = (RelativeLayout) findViewById(R.id.my_profile_edit_item);
        genderListView = (StretchListView) findViewById(R.id.my_profile_gender_listview);

    }

    public final void saveChanges() {
        switch (fromType) {
            case 1:
                // An empty name shows tip 6 and keeps the screen open, as modified stays false and
                // the final else skips fromType 1.
                if (DateTextUtil.isEmpty(fullNameEdit.getText().toString().trim())) {
                    showTipDialog(6);
                    break;
                }
                // An unchanged name finishes here, because the final else-branch excludes case 1.
                if (isValueChanged(userProfile.fullName, fullNameEdit.getText().toString().trim())) {
                    modified = true;
                    userProfile.fullName = fullNameEdit.getText().toString().trim();
                } else {
                    finish();
                }
                break;
            case 2:
                if (isValueChanged(userProfile.addressState, fullNameEdit.getText().toString().trim())) {
                    modified = true;
                    userProfile.addressState = fullNameEdit.getText().toString().trim();
                }
                break;
            case 3:
                if (isValueChanged(userProfile.addressCity, fullNameEdit.getText().toString().trim())) {
                    modified = true;
                    userProfile.addressCity = fullNameEdit.getText().toString().trim();
                }
                break;
            case 4:
                if (isValueChanged(userProfile.company, fullNameEdit.getText().toString().trim())) {
                    modified = true;
                    userProfile.company = fullNameEdit.getText().toString().trim();
                }
                break;
            case 5:
                if (isValueChanged(userProfile.aboutMe, fullNameEdit.getText().toString().trim())) {
                    modified = true;
                    userProfile.aboutMe = fullNameEdit.getText().toString().trim();
                }
                break;
            case 6:
                // Example: stored gender "1" and selectedGender 0 give "0", which differs, so "0"
                // is stored and uploaded.
                if (isValueChanged(userProfile.gender, String.valueOf(selectedGender))) {
                    modified = true;
                    userProfile.gender = String.valueOf(selectedGender);
                }
                break;

        }
        // The flag is reset before uploading so the next save starts clean; this path leaves the
        // screen open with the loading dialog.
        if (modified) {
            modified = false;
            uploadProfile();
            loadingDialog.show();
        } else if (fromType != 1) {
            finish();
        }
    }

    /**
     * Calls isStored on the profile with this context, makes it AppState's account again, then
     * clears the FileUtils cache.
     */
    public final void saveProfileLocally() {
        userProfile.isStored(this);
        profileManager.setAccount(userProfile);
        FileUtils.clearCache(this);
    }

    public final void uploadProfile() {
        Logger.debug(TAG, "updateMyProfileToServer");
        // The profile is converted to a UserProfileInfo before it is passed to UpdateMyProfile.
        UserProfileInfo userInfo = userProfile.toProfileInfo();
        clientInstance.UpdateMyProfile(0, 0, userInfo);
    }

    public static void showTip(MyProfileEditItemActivity activity, int type) {
        activity.showTipDialog(type);
    }

    /**
     * Type 5 shows the update-failed message and type 6 the name-length message; any other type
     * shows nothing.
     */
    public final void showTipDialog(int type) {
        CustomDialog dialog = null;
        switch (type) {
            case 5:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.tip);
                dialog.showMessageResource(R.string.myprofileedit_activity_update_fail);
                // Passing a null listener gives one button with no extra action.
                dialog.showSingleButton(R.string.myprofileedit_activity_save_confim, null);
                dialog.show();
                break;
            case 6:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.tip);
                dialog.showMessageResource(R.string.profile_name_length);
                dialog.showSingleButton(R.string.myprofileedit_activity_save_confim, null);
                dialog.show();
                break;
        }
    }

    /**
     * A null old value counts as unchanged only against a null or empty new one; otherwise equals
     * decides, case-sensitively, so old "A" and new "a" count as changed, and old "x" with new
     * null counts as changed too.
     */
    public final boolean isValueChanged(String oldVlaue, String newValue) {
        if (oldVlaue == null) {
            if (newValue == null || newValue.length() == 0) {
                return false;
            } else
                return true;
        }
        if (!oldVlaue.equals(newValue))
            return true;
        return false;
    }

}
