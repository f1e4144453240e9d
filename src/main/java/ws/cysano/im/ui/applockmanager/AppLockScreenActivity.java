/*
 * Shows a preview of one lock-screen style for an app package and, when confirmed, stores that
 * style for the package. initViews reads the 'screentype' int and the 'packageName' string from
 * the launching Intent. It then leaves one of three panels visible: a talking figure for codes 7
 * and 8, a crash-log-style text panel for codes 9 and 10, or a bitmap background for every other
 * value. The shape toggles switch between the black and white variants in place by changing
 * screenType. The OK button runs a premium check and then a password check before saveLockData
 * writes the current code and the activity finishes with result code 1.
 */
package ws.cysano.im.ui.applockmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.telvivex.db.LockAppTable;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.applock.AppLockDataManager;
import app.applock.ScreenDismissListener;
import app.applock.ScreenUpgradeListener;
import app.applock.ScreenCloseListener;
import app.applock.ScreenSetOkListener;

import ws.cysano.im.model.applockmanager.LockAppData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AppLockScreenActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout pictureLayout;
    public RelativeLayout codeLayout;
    public RelativeLayout bodyLayout;
    public RelativeLayout bodyShapeLayout;
    public TextView bodyChangeBgText;
    public EditText talkEditText;
    public RelativeLayout codeShapeLayout;
    public TextView codeChangeBgText;
    public TextView codeText;
    public TextView codeDesTitleText;
    public View codeLineView;
    public TextView codeDesText;

    /**
     * Current style code, compared against the constants below. It is set from the Intent in
     * initViews and changed in place by the black/white toggles, so OK saves whatever variant is
     * on screen at that moment.
     */
    public int screenType = 0;

    public int talkIndex = 0;

    /**
     * Codes 1 to 3 are plain color backgrounds. onClick's 'screenType > 3' and 'screenType > 6'
     * tests rely on this numeric order: color, then picture, then body, then code.
     */
    public static int screenTypeColor1 = 1;
    public static int screenTypeColor2 = 2;
    public static int screenTypeColor3 = 3;

    public static int screenTypePic1 = 4;
    public static int screenTypePic2 = 5;
    public static int screenTypePic3 = 6;

    /**
     * Codes 7 and 8 select the talking-figure panel, and saveLockData turns password lock on for
     * both.
     */
    public static int screenTypeBodyBlack = 7;
    public static int screenTypeBodyWhite = 8;

    /**
     * Codes 9 and 10 select the crash-log-style panel; the 'White' variant is drawn on blue with
     * yellow text.
     */
    public static int screenTypeCodeBlack = 9;
    public static int screenTypeCodeWhite = 10;

    /**
     * Background bitmap for the picture panel. It is loaded only in the picture branch of
     * initViews and recycled in onDestroy, and it stays null for body and code styles.
     */
    public Bitmap mBitmap = null;

    public String packageName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.applock_screen);
        this.initViews();
    }

    @Override
    public void onDestroy() {
        // The null check covers body and code styles, and the picture style when loading failed or
        // returned null.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        boolean checkRootWarningFlag = false;
        switch (v.getId()) {
        case R.id.applock_screen_cancel_relativelayout:
        case R.id.applock_screen_cancel_btn:
            finish();
            break;
        case R.id.applock_screen_ok_relativelayout:
        case R.id.applock_screen_ok_btn:
            // Screen types above the plain colors may need the warning dialog first
            if (screenType > 3) {
                // For codes 4 to 10, when the warning is due, dialog 0 (premium tip with an
                // upgrade button) is shown and break skips saving, so the activity stays open.
                checkRootWarningFlag = AppLockDataManager.isRootWarningDue(this);
                if (checkRootWarningFlag == true) {
                    showLockDialog(0, null);
                    break;
                }
            }
            // If the body or code screen, need to check close password setting.

            if (screenType > 6) {
                // This runs only after the premium check has passed, so one tap shows at most one
                // of the two dialogs; with the setting off, dialog 1 is shown and nothing is
                // saved.
                boolean ret = AppLockDataManager.isClosePasswordEnabled(this);
                if (ret == false) {
                    showLockDialog(1, null);
                    break;
                }
            }

            // Saves the current, possibly toggled, screenType rather than the value that came in
            // the Intent.
            saveLockData(packageName, this.screenType);
            Toast.makeText(this, this.getString(R.string.applock_screen_setok), Toast.LENGTH_SHORT).show();

            Intent i = new Intent();
            // Result code 1 with an empty Intent reports that a style was saved; cancel finishes
            // without setting a result.
            this.setResult(1, i);
            this.finish();
            break;
        case R.id.applock_screen_body_img:
            // Tapping the figure makes the bubble visible and advances to the next speech line.
            this.talkEditText.setVisibility(View.VISIBLE);
            showNextTalk();
            break;
        case R.id.applock_screen_body_shape_relativelayout:
            // Swaps between the two body variants, and the new screenType decides which heart
            // drawable appendHeartSpan picks next. Any other code leaves the colors as they are.
            if (screenType == screenTypeBodyBlack) {
                screenType = screenTypeBodyWhite;
                this.bodyLayout.setBackgroundColor(getResources().getColor(R.color.text_white));
                this.bodyShapeLayout.setBackgroundResource(R.drawable.applock_screen_shape_black);
                this.bodyChangeBgText.setTextColor(getResources().getColor(R.color.black));
                this.talkEditText.setBackgroundResource(R.drawable.applock_talk_b);
                this.talkEditText.setTextColor(getResources().getColor(R.color.black));

            } else if (screenType == screenTypeBodyWhite) {
                screenType = screenTypeBodyBlack;
                this.bodyLayout.setBackgroundColor(getResources().getColor(R.color.black));
                this.bodyShapeLayout.setBackgroundResource(R.drawable.applock_screen_shape_white);
                this.bodyChangeBgText.setTextColor(getResources().getColor(R.color.text_white));
                this.talkEditText.setBackgroundResource(R.drawable.applock_talk_w);
                this.talkEditText.setTextColor(getResources().getColor(R.color.text_white));

            }

            // Re-applies the heart so its color matches the new background. The text already ends
            // with the marker, so appendHeartSpan takes its else branch and does not append a
            // second one.
            appendHeartSpan(this.talkEditText.getText().toString());
            break;
        case R.id.applock_screen_code_shape_relativelayout:
            // Same toggle for the code panel: the 'white' variant uses a blue background with
            // yellow text and shape, and the black variant uses white text.
            if (screenType == screenTypeCodeBlack) {
                screenType = screenTypeCodeWhite;
                this.codeLayout.setBackgroundColor(getResources().getColor(R.color.text_blue));
                this.codeText.setTextColor(getResources().getColor(R.color.text_yellow));
                this.codeDesTitleText.setTextColor(getResources().getColor(R.color.text_yellow));
                this.codeLineView.setBackgroundColor(getResources().getColor(R.color.text_yellow));
                this.codeDesText.setTextColor(getResources().getColor(R.color.text_yellow));
                this.codeShapeLayout.setBackgroundResource(R.drawable.applock_screen_shape_yellow);
                this.codeChangeBgText.setTextColor(getResources().getColor(R.color.text_yellow));

            } else if (screenType == screenTypeCodeWhite) {
                screenType = screenTypeCodeBlack;
                this.codeLayout.setBackgroundColor(getResources().getColor(R.color.black));
                this.codeText.setTextColor(getResources().getColor(R.color.text_white));
                this.codeDesTitleText.setTextColor(getResources().getColor(R.color.text_white));
                this.codeLineView.setBackgroundColor(getResources().getColor(R.color.text_white));
                this.codeDesText.setTextColor(getResources().getColor(R.color.text_white));
                this.codeShapeLayout.setBackgroundResource(R.drawable.applock_screen_shape_white);
                this.codeChangeBgText.setTextColor(getResources().getColor(R.color.text_white));
            }

            break;
        }
    }

    /**
     * Puts text in the speech bubble with a heart image at the end, using the literal
     * six-character marker '[love]' as the span's placeholder. A heart drawable is chosen only for
     * codes 7 and 8: the white heart on black, the black heart on white. If the marker is absent,
     * it is appended and spanned; for example, 'Hi ' (3 chars) becomes 'Hi [love]' with the span
     * on 3 to 9. If the marker is present, the span goes on the last six characters. Errors from
     * setSpan are swallowed, which leaves the plain text.
     */
    public void appendHeartSpan(String text) {
        int resourceId = 0;
        if (screenType == screenTypeBodyBlack) {
            resourceId = R.drawable.applock_heart_w;
        } else if (screenType == screenTypeBodyWhite) {
            resourceId = R.drawable.applock_heart_b;
        }

        Drawable drawable = getResources().getDrawable(resourceId);
        // An ImageSpan draws its drawable within these bounds, so intrinsic width and height give
        // the heart its natural size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imgspan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        SpannableString sp;
        if (!text.contains("[love]")) {
            sp = new SpannableString(text + "[love]");
            try {
                sp.setSpan(imgspan, text.length(), text.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
        } else {
            sp = new SpannableString(text);
            try {
                sp.setSpan(imgspan, text.length() - 6, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
        }
        this.talkEditText.setText(sp);
    }

    public void showNextTalk() {
        // The trailing space separates the speech from the marker that appendHeartSpan appends.
        String talk = nextTalkText() + " ";

        appendHeartSpan(talk);
    }

    public String nextTalkText() {
        talkIndex++;
        if (talkIndex > 7) {
            talkIndex = 1;
        }

        boolean checkRootWarningFlag = AppLockDataManager.isRootWarningDue(this);
        if (checkRootWarningFlag == true && talkIndex > 4) {
            talkIndex = 1;
        }

        String talk = "";
        switch (talkIndex) {
        case 1:
            talk = this.getString(R.string.applock_body_talk1);
            break;
        case 2:
            talk = this.getString(R.string.applock_body_talk2);
            break;
        case 3:
            talk = this.getString(R.string.applock_body_talk3);
            break;
        case 4:
            talk = this.getString(R.string.applock_body_talk4);
            break;
        case 5:
            talk = this.getString(R.string.applock_body_talk5);
            break;
        case 6:
            talk = this.getString(R.string.applock_body_talk6);
            break;
        case 7:
            talk = this.getString(R.string.applock_body_talk7);
            break;
        default:
            talk = this.getString(R.string.applock_body_talk1);
            break;
        }

        return talk;
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the applock_screen
     * layout. Bundle.getInt returns 0 when 'screentype' is missing, and 0 takes the picture
     * branch.
     */
    public final void initViews() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        this.screenType = bundle.getInt("screentype");
        this.packageName = intent.getStringExtra("packageName");

        this.pictureLayout = (RelativeLayout) this.findViewById(R.id.applock_screen_picture_relativelayout);
        this.codeLayout = (RelativeLayout) this.findViewById(R.id.applock_screen_code_relativelayout);
        this.bodyLayout = (RelativeLayout) this.findViewById(R.id.applock_screen_body_relativelayout);

        this.bodyShapeLayout = (RelativeLayout) this.findViewById(R.id.applock_screen_body_shape_relativelayout);
        this.bodyChangeBgText = (TextView) this.findViewById(R.id.applock_screen_body_chbg_txt);
        this.talkEditText = (EditText) this.findViewById(R.id.applock_screen_body_talktxt);

        this.codeShapeLayout = (RelativeLayout) this.findViewById(R.id.applock_screen_code_shape_relativelayout);
        this.codeChangeBgText = (TextView) this.findViewById(R.id.applock_screen_code_chbg_txt);
        this.codeText = (TextView) this.findViewById(R.id.applock_screen_code_txt);
        // The code panel always shows this fixed log-style text; the two variants differ only in
        // their colors.
        codeText.setText("E/AndroidRuntime( 5196): FATAL EXCEPTION: main\n"
                + "E/AndroidRuntime( 5196): java.lang.StackOverflowError\n"
                + "E/AndroidRuntime( 5196):    at android.text.Styled.measureText(Styled.java:430)\n"
                + "E/AndroidRuntime( 5196):    at android.view.View.draw(View.java:6740)\n"
                + "E/AndroidRuntime( 5196):    at android.view.View.draw(View.java:6743)\n"
                + "E/AndroidRuntime( 5196):    at android.view.ViewGroup.dispatchDraw(ViewGroup.java:1367)\n"
                + "E/AndroidRuntime( 5196):    at android.view.View.draw(View.java:6743)\n"
                + "W/ActivityManager(   71):   Force finishing activity com.baidu.test/.CloudDemActivity\n"
                + "W/WindowManager(   71): No window to dispatch pointer action 1");
        this.codeDesTitleText = (TextView) this.findViewById(R.id.applock_screen_code_destitle_txt);
        this.codeLineView = this.findViewById(R.id.applock_screen_code_line);
        this.codeDesText = (TextView) this.findViewById(R.id.applock_screen_code_des_txt);

        // One panel is left visible and the other two are set to GONE, so they take no layout
        // space.
        if (screenType == screenTypeBodyBlack || screenType == screenTypeBodyWhite) {
            this.bodyLayout.setVisibility(View.VISIBLE);
            this.pictureLayout.setVisibility(View.GONE);
            this.codeLayout.setVisibility(View.GONE);
            if (screenType == screenTypeBodyWhite) {
                this.bodyLayout.setBackgroundColor(getResources().getColor(R.color.text_white));
                this.bodyShapeLayout.setBackgroundResource(R.drawable.applock_screen_shape_black);
                this.bodyChangeBgText.setTextColor(getResources().getColor(R.color.black));
                this.talkEditText.setBackgroundResource(R.drawable.applock_talk_b);
                this.talkEditText.setTextColor(getResources().getColor(R.color.black));

            } else if (screenType == screenTypeBodyBlack) {
                this.bodyLayout.setBackgroundColor(getResources().getColor(R.color.black));
                this.bodyShapeLayout.setBackgroundResource(R.drawable.applock_screen_shape_white);
                this.bodyChangeBgText.setTextColor(getResources().getColor(R.color.text_white));
                this.talkEditText.setBackgroundResource(R.drawable.applock_talk_w);
                this.talkEditText.setTextColor(getResources().getColor(R.color.text_white));
            }
            this.talkEditText.setVisibility(View.VISIBLE);
            // Shows the first speech line straight away, with talkIndex going from 0 to 1.
            showNextTalk();
        } else if ((screenType == screenTypeCodeBlack) || (screenType == screenTypeCodeWhite)) {
            this.codeLayout.setVisibility(View.VISIBLE);
            this.bodyLayout.setVisibility(View.GONE);
            this.pictureLayout.setVisibility(View.GONE);
            if (screenType == screenTypeCodeWhite) {
                this.codeLayout.setBackgroundColor(getResources().getColor(R.color.text_blue));
                this.codeText.setTextColor(getResources().getColor(R.color.text_yellow));
                this.codeDesTitleText.setTextColor(getResources().getColor(R.color.text_yellow));
                this.codeLineView.setBackgroundColor(getResources().getColor(R.color.text_yellow));
                this.codeDesText.setTextColor(getResources().getColor(R.color.text_yellow));
                this.codeShapeLayout.setBackgroundResource(R.drawable.applock_screen_shape_yellow);
                this.codeChangeBgText.setTextColor(getResources().getColor(R.color.text_yellow));
            } else if (screenType == screenTypeCodeBlack) {
                this.codeLayout.setBackgroundColor(getResources().getColor(R.color.black));
                this.codeText.setTextColor(getResources().getColor(R.color.text_white));
                this.codeDesTitleText.setTextColor(getResources().getColor(R.color.text_white));
                this.codeLineView.setBackgroundColor(getResources().getColor(R.color.text_white));
                this.codeDesText.setTextColor(getResources().getColor(R.color.text_white));
                this.codeShapeLayout.setBackgroundResource(R.drawable.applock_screen_shape_white);
                this.codeChangeBgText.setTextColor(getResources().getColor(R.color.text_white));
            }

        } else {

            this.pictureLayout.setVisibility(View.VISIBLE);
            this.bodyLayout.setVisibility(View.GONE);
            this.codeLayout.setVisibility(View.GONE);

            // Codes 1 to 6 and any unknown code reach this branch. Example: a missing extra gives
            // 0, which getScreenBackground maps to applock_color3.
            int backId = getScreenBackground(screenType);

            try {
                // Uses the same third argument, 2, as AppLockSettingActivity's preview. A failure
                // or a null bitmap leaves the panel with the background from its layout.
                mBitmap = AppLockDataManager.loadBitmap(this, backId, 2);
                if (mBitmap != null) {
                    this.pictureLayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds and shows a confirmation dialog. Id 0 shows the premium tip with cancel and upgrade
     * listeners; id 1 shows the close-password prompt with cancel and OK listeners. Both listener
     * sets receive this activity.
     */
    public void showLockDialog(int dialogId, Bundle bundle) {
        CustomDialog confirmDialog = null;
        confirmDialog = new CustomDialog(this);

        if (dialogId == 0) {
            confirmDialog.setTitle(R.string.applock_dialog_note_title);
            StringBuffer sb = new StringBuffer();
            sb.append(this.getResources().getString(R.string.private_premium_tip));
            confirmDialog.showMessage(sb.toString());

            confirmDialog.setNegativeButton(R.string.more_activity_rate_cancel,
                    new ScreenDismissListener(this, confirmDialog));

            confirmDialog.setPositiveButton(R.string.applock_manager_more_dlgbtn, new ScreenUpgradeListener(this,
                    confirmDialog));

        }

        if (dialogId == 1) {
            confirmDialog.setTitle(R.string.applock_dialog_note_title);
            StringBuffer warnMess = new StringBuffer();
            warnMess.append(this.getResources().getString(R.string.applock_screen_close_passwd));
            confirmDialog.showMessage(warnMess.toString());

            confirmDialog.setNegativeButton(R.string.more_activity_rate_cancel, new ScreenCloseListener(this,
                    confirmDialog));

            confirmDialog.setPositiveButton(R.string.more_activity_rate_ok, new ScreenSetOkListener(this));

        }

        confirmDialog.show();
    }

    /**
     * Maps a style code to its drawable id; codes outside 1 to 10 keep the initial applock_color3.
     * AppLockSettingActivity also calls it to build its preview.
     */
    public static int getScreenBackground(int screenType) {
        int backId = R.drawable.applock_color3;
        switch (screenType) {
        case 1:
            backId = R.drawable.applock_color1;
            break;

        case 2:
            backId = R.drawable.applock_color2;
            break;
        case 3:
            backId = R.drawable.applock_color3;
            break;

        case 4:
            backId = R.drawable.applock_pic1;
            break;
        case 5:
            backId = R.drawable.applock_pic2;
            break;
        case 6:
            backId = R.drawable.applock_pic3;
            break;
        case 7:
            backId = R.drawable.applock_body_b;
            break;
        case 8:
            backId = R.drawable.applock_body_w;
            break;
        case 9:
            backId = R.drawable.applock_code_b;
            break;
        case 10:
            backId = R.drawable.applock_code_w;
            break;

        }

        return backId;

    }

    /**
     * Updates the stored record for packageName only when LockAppTable returns one; when it
     * returns null, the method does nothing.
     */
    public final void saveLockData(String packageName, int bgType) {
        LockAppData laData = LockAppTable.getLockAppData(packageName);
        if (laData != null) {
            // Stored as a decimal string, e.g. 9 becomes "9"; AppLockSettingActivity reads it back
            // with Integer.parseInt.
            laData.setLockBackground(bgType + "");

            // Body and code styles set the password lock to 1. Other styles leave the stored flag
            // as it was and never clear it.
            if (bgType == AppLockScreenActivity.screenTypeBodyBlack
                    || bgType == AppLockScreenActivity.screenTypeBodyWhite
                    || bgType == AppLockScreenActivity.screenTypeCodeBlack
                    || bgType == AppLockScreenActivity.screenTypeCodeWhite) {
                laData.setPasswordLock(1);
            }

            // AppLockSettingActivity reads the stored style only when this flag is 1.
            laData.setBackgroundSaved(1);

            // Writes the record through the data manager, keyed by the current user's id and the
            // package name.
            AppLockDataManager.getInstance(this).updateLockedApp(AppState.getInstance().getUserId(), packageName,
                    laData);
        }
    }

    /**
     * Static access to the package this screen was opened for.
     */
    public static String getLockedPackage(AppLockScreenActivity tempAppLockScreenActivity) {
        return tempAppLockScreenActivity.packageName;
    }

    /**
     * Static wrapper that runs saveLockData on the given activity.
     */
    public static void saveLockDataFor(AppLockScreenActivity activity, String packageName, int bgType) {
        activity.saveLockData(packageName, bgType);
    }

}
