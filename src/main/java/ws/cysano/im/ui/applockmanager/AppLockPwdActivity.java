/*
 * Lock screen shown over a locked app, where the user must enter a password before the app can be
 * used. On each create and resume, initViews reads the locked package from the launching intent
 * and picks a theme from its stored lock data. The theme selects one of three layouts: a code
 * layout that first shows a crash-log-style text, a talk layout with chat-like messages, or a
 * picture layout with a background image. Wrong entries raise failCount. After three, each wrong
 * entry computes a growing wait time and sends message 1 to PwdActivityHandler. Helper classes
 * from the applock package reach the activity through its public fields and static accessors.
 */
package ws.cysano.im.ui.applockmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.telvivex.db.SettingPrefs;
import app.telvivex.db.LockAppTable;
import app.profile.ProfileRecord;
import app.core.callback.AccountLookup;
import app.applock.AppLockDataManager;
import app.applock.HideKeyboardOnClick;
import app.applock.HideKeyboardOnClick2;
import app.applock.PasswordGravityWatcher;
import app.applock.PasswordSubmitListener;
import app.applock.PwdActivityClickListener;
import app.applock.PwdActivityHandler;
import app.applock.PwdClickListener;
import app.applock.PwdDoubleTapListener;
import app.applock.PwdGestureListener;
import app.applock.PwdTextWatcher;
import app.applock.PwdTimeoutTask;
import app.applock.FinishActivityRunnable;
import app.applock.SecondPasswordSubmitListener;
import app.applock.StartLockServiceRunnable;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.model.applockmanager.LockAppData;
import ws.cysano.sentry.R;

public class AppLockPwdActivity extends Activity {
    /**
     * Filled from the default display on every initViews call, so they follow the current screen
     * size after each resume.
     */
    public int screenWidth, screenHeight;
    public LoadingDialog dialog;
    public Button pictureOkButton;
    public EditText picturePasswordView;
    public RelativeLayout pictureLayout; // 图片显示
    public Button codeOkButton;
    public EditText codePasswordView;
    public TextView codeText;
    public RelativeLayout codeLayout; // 密码
    public ImageView bodyImage;
    public EditText talkText;
    public RelativeLayout bodyLayout; // 身体

    /**
     * Assigned at the end of initViews; isPasswordCorrect relies on it, so checks can only run
     * after the views have been set up.
     */
    public AppLockDataManager imageHelper = null;

    /**
     * Counts wrong entries from both checkPassword and handleWrongAttempt; a count of 3 or less
     * gives a warning, and 4 or more starts the wait-time path.
     */
    public int failCount = 0;
    /**
     * Result of 6 * 2^(failCount - 4), capped at 10 * 60; it is stored here so the handler and
     * getWaitTime can read the last value.
     */
    public long waitTime;

    /**
     * A fresh Timer and task are made on each restart, because cancelIdleTimer cancels both and a
     * cancelled Timer cannot schedule again.
     */
    public Timer idleTimer = null;
    public TimerTask idleTimerTask = null;

    /**
     * Kept in fields so the old watcher can be removed before a new one is added; setup runs on
     * both create and resume.
     */
    private PasswordGravityWatcher codeWatcher = null;
    private PwdTextWatcher pictureWatcher = null;

    public GestureDetector gestureDetector = null;
    /**
     * Receives message 1 whenever a lockout wait begins.
     */
    public Handler handler = new PwdActivityHandler(this);

    /**
     * Static, so every instance of this activity shares the package name read from the most recent
     * intent.
     */
    public static String lockedPackageName = "";

    /**
     * Parsed from the stored password of lock-type-1 data; if there is no such data, it keeps its
     * previous value (0 on a new instance).
     */
    public int theme;
    /**
     * Kept so onDestroy can recycle the picture-layout background.
     */
    public Bitmap backgroundBitmap = null;
    /**
     * Position in the talk message sequence; reset to 0 each time the talk layout is set up.
     */
    public int talkIndex = 0;
    /**
     * Set to false in initViews for talk themes; read and written by helpers through isInputLocked
     * and setInputLocked.
     */
    public boolean inputLocked = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so any touch that reaches the activity itself is reported as not handled.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger lift stops a pending idle timeout. Every event is then passed to the gesture
        // detector before normal view dispatch.
        if (ev.getAction() == MotionEvent.ACTION_UP && idleTimer != null) {
            cancelIdleTimer();
        }
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    // restarts the idle timer, which fires once after 2 seconds
    public final void startIdleTimer() {
        // Cancelling first clears both fields to null, so the two null checks below always create
        // a new timer and task.
        cancelIdleTimer();
        if (idleTimer == null) {
            idleTimer = new Timer();
        }
        if (idleTimerTask == null) {
            idleTimerTask = new PwdTimeoutTask(this);
        }
        if (idleTimer != null && idleTimerTask != null) {
            // Schedules a single run after 2000 ms; it does not repeat.
            idleTimer.schedule(idleTimerTask, 2000);
        }
    }

    public final void cancelIdleTimer() {
        if (idleTimer != null) {
            // Timer.cancel drops any scheduled task; the field is then set to null so
            // startIdleTimer knows to build a new Timer.
            idleTimer.cancel();
            idleTimer = null;
        }
        if (idleTimerTask != null) {
            idleTimerTask.cancel();
            idleTimerTask = null;
        }
    }

    public void setupTalkLayout() {
        // Shows only the talk layout. The two body themes set opposite background and bubble
        // colours, and any other theme leaves the colours as they are.
        bodyLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.GONE);
        pictureLayout.setVisibility(View.GONE);

        bodyLayout.setOnClickListener(new PwdActivityClickListener(this));

        if (theme == AppLockScreenActivity.screenTypeBodyWhite) {
            bodyLayout.setBackgroundColor(getResources().getColor(R.color.text_white));
            talkText.setBackgroundResource(R.drawable.applock_talk_b);
            talkText.setTextColor(getResources().getColor(R.color.black));
        }

        if (theme == AppLockScreenActivity.screenTypeBodyBlack) {
            bodyLayout.setBackgroundColor(getResources().getColor(R.color.black));
            talkText.setBackgroundResource(R.drawable.applock_talk_w);
            talkText.setTextColor(getResources().getColor(R.color.text_white));
        }

        // The bubble stays hidden until something displays it; showNextTalk and showTextWithHeart
        // set its content.
        talkText.setVisibility(View.GONE);
    }

    public void setupCodeLayout() {
        codeLayout.setVisibility(View.VISIBLE);
        pictureLayout.setVisibility(View.GONE);
        bodyLayout.setVisibility(View.GONE);

        // Shows only the code layout and attaches its click and submit listeners.
        codeLayout.setOnClickListener(new PwdClickListener(this));
        codeText.setOnClickListener(new HideKeyboardOnClick(this));
        codeOkButton.setOnClickListener(new PasswordSubmitListener(this));

        codePasswordView.setTypeface(Typeface.SANS_SERIF);
        codePasswordView.requestFocus();
        // Removing the old watcher first keeps repeated setup (onCreate, then onResume) from
        // leaving two watchers on the field.
        codePasswordView.removeTextChangedListener(codeWatcher);
        codeWatcher = new PasswordGravityWatcher(this);
        codePasswordView.addTextChangedListener(codeWatcher);

        if (theme == AppLockScreenActivity.screenTypeCodeBlack) {
            codeLayout.setBackgroundColor(getResources().getColor(R.color.black));
            codeText.setTextColor(getResources().getColor(R.color.text_white));
        }

        if (theme == AppLockScreenActivity.screenTypeCodeWhite) {
            codeLayout.setBackgroundColor(getResources().getColor(R.color.text_blue));
            codeText.setTextColor(getResources().getColor(R.color.text_yellow));
        }

        // The password field and OK button start hidden, so only the code text is visible. Focus
        // then moves to that text and the keyboard is hidden.
        codePasswordView.setVisibility(View.GONE);
        codeOkButton.setVisibility(View.GONE);
        codeText.setVisibility(View.VISIBLE);
        codeText.requestFocus();
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished. The home screen is
        // started instead, and any failure to launch it is ignored.
        SoftKeyboardUtil.hideSoftKeyboard(this);
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(i);
        } catch (Throwable tr) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("#### UI SWITCH #### onCreate", this.getLocalClassName() + ","
                + this.getPackageName());

        // initViews runs here and again in onResume, so the first launch sets up the layout twice.
        setContentView(R.layout.applock_pwd);

        // initialize data and view
        initViews();

        initDialog();

        // Built after initViews; dispatchTouchEvent uses it for every touch event from then on.
        gestureDetector = new GestureDetector(this, new PwdGestureListener(this));
        gestureDetector.setOnDoubleTapListener(new PwdDoubleTapListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the idle timer so its task cannot run after the activity is gone.
        cancelIdleTimer();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // Frees the picture-layout background bitmap, if one was loaded.
        if (backgroundBitmap != null)
            backgroundBitmap.recycle();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores true under "applock_pwdstatus" on each resume.
        SettingPrefs.putBoolean2("applock_pwdstatus", true, this);
        initViews();
        // Rebuilds the layout from the current intent, then hides the soft keyboard from the field
        // that belongs to the chosen theme: code, talk, or picture for any other theme.
        if (theme == AppLockScreenActivity.screenTypeCodeBlack
                || theme == AppLockScreenActivity.screenTypeCodeWhite) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codePasswordView.getWindowToken(), 0);
        } else if (theme == AppLockScreenActivity.screenTypeBodyBlack
                || theme == AppLockScreenActivity.screenTypeBodyWhite) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(talkText.getWindowToken(), 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(picturePasswordView.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void checkPassword() {
        // Checks the password typed into the talk bubble. Empty or blank input just clears the
        // bubble.
        String password = talkText.getText().toString().trim();
        if (!DateTextUtil.isEmpty(password)) {
            if (isPasswordCorrect(password)) {
                String welcome = getString(R.string.applock_pwd_body_talk_welcome);
                talkText.setText(welcome);
                // On success, the welcome text is shown and FinishActivityRunnable is posted to
                // run 1000 ms later.
                new Handler().postDelayed(new FinishActivityRunnable(this), 1 * 1000);
            } else {
                failCount++;
                if (failCount <= 3) {
                    String err = getString(R.string.applock_pwd_body_talk_fail);
                    talkText.setText(err);
                } else {
                    // Example: failCount 4 gives 6, 5 gives 12, 7 gives 48, and 11 would give 768,
                    // which is capped at 600.
                    waitTime = (long) (6 * Math.pow(2, failCount - 4));
                    if (10 * 60 <= waitTime) {
                        waitTime = 10 * 60;
                    }
                    // The wait message is shown in the bubble itself, not in a dialog as
                    // handleWrongAttempt does.
                    handler.sendEmptyMessage(1);
                    String err = getString(R.string.applock_pwd_body_talk_wait, waitTime);
                    talkText.setText(err);
                }
            }
        } else {
            talkText.setText("");
        }
    }

    public final void startWaitLockout() {
        // compute wait time
        waitTime = (long) (6 * Math.pow(2, failCount - 4));
        if (10 * 60 <= waitTime) {
            waitTime = 10 * 60;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("waitTime", waitTime);

        handler.sendEmptyMessage(1);
        showWaitDialog(0, bundle);
    }

    public String getTalkText() {
        String talk = "";
        // Each call moves to the next message. After the twelfth call, the index stays at 12, so
        // the last message repeats.
        talkIndex++;
        if (talkIndex > 12)
            talkIndex = 12;
        switch (talkIndex) {
        case 1:
            talk = getString(R.string.applock_pwd_body_talk1);
            break;
        case 2:
            talk = getString(R.string.applock_pwd_body_talk2);
            break;
        case 3:
            talk = getString(R.string.applock_pwd_body_talk3);
            break;
        case 4:
            talk = getString(R.string.applock_pwd_body_talk4);
            break;
        case 5:
            talk = getString(R.string.applock_pwd_body_talk5);
            break;
        case 6:
            talk = getString(R.string.applock_pwd_body_talk6);
            break;
        case 7:
            talk = getString(R.string.applock_pwd_body_talk7);
            break;
        case 8:
            talk = getString(R.string.applock_pwd_body_talk8);
            break;
        case 9:
            talk = getString(R.string.applock_pwd_body_talk9);
            break;
        case 10:
            talk = getString(R.string.applock_pwd_body_talk10);
            break;
        case 11:
            talk = getString(R.string.applock_pwd_body_talk11);
            break;
        case 12:
            talk = getString(R.string.applock_pwd_body_talk12);
            break;
        default:
            talk = getString(R.string.applock_pwd_body_talk12);
            break;
        }
        return talk;
    }

    public final void initDialog() {
        // The dialog is created here but shown elsewhere; StartLockServiceRunnable is posted to
        // run 1000 ms after creation.
        dialog = new LoadingDialog(AppLockPwdActivity.this);
        new Handler().postDelayed(new StartLockServiceRunnable(this), 1 * 1000);
    }

    /**
     * reads the lock settings of the locked package and shows the matching layout
     */
    public final void initViews() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Reads "packageName" from the intent extras; this requires the intent to carry extras.
        lockedPackageName = bundle.getString("packageName");

        LockAppData lockAppData = LockAppTable.getLockAppData(lockedPackageName);
        // For lock type 1, the stored password string is parsed as an integer theme id. Otherwise
        // the theme is left unchanged.
        if (lockAppData != null && lockAppData.getLockType() == 1) {
            if (!DateTextUtil.isEmpty(lockAppData.getPassword())) {
                theme = Integer.parseInt(lockAppData.getPassword());
            }
        }
        // setup picture password layout
        pictureLayout = (RelativeLayout) findViewById(R.id.applock_pwd_picture_relativelayout);
        pictureOkButton = (Button) findViewById(R.id.applock_pwd_picture_ok_btn);
        picturePasswordView = (EditText) findViewById(R.id.applock_pwd_picture_password_editview);

        // setup code password layout
        codeLayout = (RelativeLayout) findViewById(R.id.applock_pwd_code_relativelayout);
        codeOkButton = (Button) findViewById(R.id.applock_pwd_code_ok_btn);
        codePasswordView = (EditText) findViewById(R.id.applock_pwd_code_password_editview);
        codeText = (TextView) findViewById(R.id.applock_pwd_code_txt);

        // This crash-log-style text is what the code layout shows in place of a password prompt.
        String text3 = "E/AndroidRuntime( 5196): FATAL EXCEPTION: main\n" +
                "E/AndroidRuntime( 5196): java.lang.StackOverflowError\n" +
                "E/AndroidRuntime( 5196):    at android.text.Styled.measureText(Styled.java:430)\n" +
                "E/AndroidRuntime( 5196):    at android.view.View.draw(View.java:6740)\n" +
                "E/AndroidRuntime( 5196):    at android.view.View.draw(View.java:6743)\n" +
                "E/AndroidRuntime( 5196):    at android.view.ViewGroup.dispatchDraw(ViewGroup.java:1367)\n" +
                "E/AndroidRuntime( 5196):    at android.view.View.draw(View.java:6743)\n" +
                "W/ActivityManager(   71):   Force finishing activity com.baidu.test/.CloudDemActivity\n" +
                "W/WindowManager(   71): No window to dispatch pointer action 1";
        codeText.setText(text3);

        // setup body password layout
        bodyLayout = (RelativeLayout) findViewById(R.id.applock_pwd_body_relativelayout);
        bodyImage = (ImageView) findViewById(R.id.applock_pwd_body_img);
        talkText = (EditText) findViewById(R.id.applock_pwd_body_talktxt);

        // Code themes and body themes get their own layouts; every other theme value falls through
        // to the picture layout.
        if (theme == AppLockScreenActivity.screenTypeCodeBlack
                || theme == AppLockScreenActivity.screenTypeCodeWhite) {
            setupCodeLayout();
        } else if (theme == AppLockScreenActivity.screenTypeBodyBlack
                || theme == AppLockScreenActivity.screenTypeBodyWhite) {
            talkIndex = 0;
            inputLocked = false;
            talkText.setInputType(InputType.TYPE_CLASS_TEXT);
            setupTalkLayout();
        } else {
            setupPictureLayout(lockAppData);
        }
        imageHelper = AppLockDataManager.getInstance(this);
    }

    public void showNextTalk() {
        // The trailing space separates the message from the heart image that is appended.
        showTextWithHeart(getTalkText() + " ");
    }

    public void showTextWithHeart(String password) {
        // Heart colour follows the body theme: a white heart on the black theme and a black heart
        // on the white theme.
        int resid = 0;
        if (theme == AppLockScreenActivity.screenTypeBodyBlack) {
            resid = R.drawable.applock_heart_w;
        }
        if (theme == AppLockScreenActivity.screenTypeBodyWhite) {
            resid = R.drawable.applock_heart_b;
        }

        Drawable d = getResources().getDrawable(resid);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan img = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

        SpannableString spinner;
        // The six-character "[love]" marker is covered by the heart image. Example: "Hi " becomes
        // "Hi [love]" with the image over positions 3 to 9. If the text already contains the
        // marker, the image covers its final six characters instead.
        if (!password.contains("[love]")) {
            spinner = new SpannableString(password + "[love]");
            spinner.setSpan(img, password.length(), password.length() + 6,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spinner = new SpannableString(password);
            spinner.setSpan(img, password.length() - 6, password.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        talkText.setText(spinner);
    }

    public final void handleWrongAttempt() {
        // Used by the code and picture layouts. Both input fields are cleared before counting the
        // failure.
        picturePasswordView.setText("");
        codePasswordView.setText("");
        failCount++;
        if (failCount <= 3) {
            // The first three failures only show a retry warning; the fourth and later ones start
            // a wait lockout.
            showWarningDialog();
        } else {
            startWaitLockout();
        }
    }

    public final void showWarningDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(R.string.signin_activity_warning);
        customDialog.showMessageResource(R.string.signin_activity_warning_text);
        customDialog.showSingleButton(R.string.signin_activity_warning_retry, null);
        customDialog.show();
    }

    public void showWaitDialog(int id, Bundle bundle) {
        // Only id 0 is handled; any other id does nothing. The message is formatted from the
        // "waitTime" bundle value.
        if (id == 0) {
            // show wait dialog
            long time = bundle.getLong("waitTime");
            StringBuffer sb = new StringBuffer().append(getResources().getString(
                    R.string.applock_pwd_failed, time));
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setTitle(R.string.activation_dialog_title);
            customDialog.showMessage(sb.toString());
            customDialog.showSingleButton(R.string.more_activity_rate_ok, null);
            customDialog.show();
            // Set after show, so the dialog cannot be dismissed with the back key.
            customDialog.setCancelable(false);
        }
    }

    public final boolean isPasswordCorrect(String password) {
        boolean isPasswordCorrect = false;
        // The typed password is used to look up a profile. No match means false. A match is
        // correct only if the data manager reports lockedPackageName as locked for that profile's
        // recordId.
        ProfileRecord account = new AccountLookup().lookup(password);

        if (account != null) {
            isPasswordCorrect = imageHelper.isAppLocked(account.recordId,
                    lockedPackageName);
        }

        return isPasswordCorrect;
    }

    public void setupPictureLayout(LockAppData lockAppData) {
        pictureLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.GONE);
        bodyLayout.setVisibility(View.GONE);

        // Shows only the picture layout, attaches its listeners, and swaps its text watcher the
        // same way the code layout does.
        pictureLayout.setOnClickListener(new HideKeyboardOnClick2(this));
        pictureOkButton.setOnClickListener(new SecondPasswordSubmitListener(this));

        picturePasswordView.setTypeface(Typeface.SANS_SERIF);
        picturePasswordView.removeTextChangedListener(pictureWatcher);
        pictureWatcher = new PwdTextWatcher(this);
        picturePasswordView.addTextChangedListener(pictureWatcher);

        // The background comes from the theme and is loaded with the argument 2. A null result or
        // any exception leaves the layout's existing background.
        int resId = AppLockScreenActivity.getScreenBackground(theme);
        try {
            backgroundBitmap = AppLockDataManager.loadBitmap(this, resId, 2);
            if (backgroundBitmap != null)
                pictureLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        } catch (Exception e) {
        }

        // Display mode 1 hides the password field and OK button. Any other mode, or missing data,
        // shows them and moves focus to the field.
        if (lockAppData != null && lockAppData.getDisplayMode() == 1) {
            picturePasswordView.setVisibility(View.GONE);
            pictureOkButton.setVisibility(View.GONE);
        } else {
            picturePasswordView.setVisibility(View.VISIBLE);
            picturePasswordView.setFocusable(true);
            picturePasswordView.setFocusableInTouchMode(true);
            picturePasswordView.requestFocus();
            pictureOkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static accessors let helper classes read and change this activity's state and call its
     * methods.
     */
    public static LoadingDialog getDialog(AppLockPwdActivity activity) {
        return activity.dialog;
    }

    public static Handler getHandler(AppLockPwdActivity activity) {
        return activity.handler;
    }

    public static long getWaitTime(AppLockPwdActivity activity) {
        return activity.waitTime;
    }

    public static boolean isInputLocked(AppLockPwdActivity activity) {
        return activity.inputLocked;
    }

    public static void setInputLocked(AppLockPwdActivity activity, boolean locked) {
        activity.inputLocked = locked;
    }

    public static boolean verifyPassword(AppLockPwdActivity activity, String password) {
        return activity.isPasswordCorrect(password);
    }

    public static void invokeCheckPassword(AppLockPwdActivity activity) {
        activity.checkPassword();
    }

    public static void invokeHandleWrongAttempt(AppLockPwdActivity activity) {
        activity.handleWrongAttempt();
    }

    public static void invokeShowWarningDialog(AppLockPwdActivity activity) {
        activity.showWarningDialog();
    }

    public static void invokeRestartIdleTimer(AppLockPwdActivity activity) {
        activity.startIdleTimer();
    }
}
