/*
 * Builds a prompt dialog from one inflated layout whose sections (title, message, edit field, list
 * item, two-button row and progressLayout) are switched visible by the show and set methods a
 * caller invokes after construction. Each constructor inflates the layout, sets it as the window
 * content, binds every view into public fields and then sizes the window. The progress flag must
 * be stored before binding, because binding is where it is read. All three buttons share one
 * DialogButtonListener, which fetches the positive and negative callbacks and the dismiss flag
 * through the static getters at click time, so callbacks can be set or replaced any time before
 * the click.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.FileLog;
import app.util.Logger;
import ws.cysano.im.ui.albums.ShareActivity;
import ws.cysano.im.ui.pay.AndroidPayMainActivity;
import ws.cysano.sentry.R;

public class CustomDialog extends Dialog {
    public RelativeLayout messageLayout;
    public RelativeLayout editLayout;
    public RelativeLayout listItemLayout;
    public LinearLayout buttonLayout;
    public EditText editText;
    public ListView listView;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView messageView;
    public RelativeLayout titleLayout;
    public RelativeLayout progressLayout;
    public Context context;
    public Button negativeButton;
    public Button positiveButton;
    public Button singleButton;
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * bindViews attaches it to the three buttons; it holds this dialog and looks the callbacks up
     * on each click.
     */
    public View.OnClickListener buttonClickListener = new DialogButtonListener(this);
    public int theme;
    public View contentView;
    public ShareActivity shareActivity;
    public AndroidPayMainActivity payActivity;

    /**
     * Read only for the two-button positive click; the negative and single buttons dismiss
     * whatever this holds.
     */
    public boolean dismissOnPositive = true;
    /**
     * Only bindViews reads this, so it has effect only when set before binding.
     */
    public boolean showProgress = false;

    /**
     * Without a progress flag, showProgress keeps its false default and the edit field stays as
     * the layout defines it.
     */
    public CustomDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;

        theme = R.style.MyDialog;
        // Inflated with a null parent, so the root's own layout width and height are not applied;
        // the window width comes from adjustWindowSize instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.kexin_dialog, null);
        this.getWindow().setContentView(contentView);

        // Views can only be looked up after the content view is in place, so binding must follow
        // setContentView.
        bindViews();
        adjustWindowSize();

    }

    /**
     * 
     * @param context
     * @param isShowProgress
     *            true表示该CustomDialog中有进度条
     */
    public CustomDialog(Context context, boolean isShowProgress) {
        super(context, R.style.MyDialog);
        this.context = context;

        theme = R.style.MyDialog;
        contentView = LayoutInflater.from(context).inflate(R.layout.kexin_dialog, null);
        this.getWindow().setContentView(contentView);
        // Assigned before bindViews, its only reader; setting it after binding would leave the
        // progress bar as the layout has it.
        showProgress = isShowProgress;
        bindViews();
        adjustWindowSize();

    }

    /**
     * 自适应窗口大小
     */
    public final void adjustWindowSize() {
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        int width;
        // The shorter screen side is used so the width is the same in portrait and landscape: a
        // 1080 by 1920 display gives 1080 × 0.8 = 864 pixels either way.
        if (display.getWidth() > display.getHeight()) {
            width = display.getHeight();
        } else {
            width = display.getWidth();
        }
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int) (width * 0.8);
        params.dimAmount = 0.5f;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        this.getWindow().setAttributes(params);
        // Runs after setAttributes and writes the window gravity again, so the dialog ends up
        // centered rather than at the LEFT | CENTER_VERTICAL set above.
        this.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Stored only so onBackPressed can finish this activity along with the dialog; passing null
     * detaches it. setPayActivity does the same for the pay activity.
     */
    public void setShareActivity(ShareActivity activity) {
        shareActivity = activity;
    }

    public void setPayActivity(AndroidPayMainActivity payactivity) {
        payActivity = payactivity;
    }

    /**
     * 设置标题
     * 
     * @param id
     */

    @Override
    public void setTitle(int id) {
        // Each title setter also makes the title row visible, and nothing in this class hides it
        // again.
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(context.getText(id));
    }

    public void setTitleText(String title) {
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setSpannedTitle(Spanned title) {
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * 设置提醒信息
     * 
     * @param id
     *            String资源id
     */
    public void showMessageResource(int id) {
        // The timeout string gets extra logging before display: a debug line and a call to
        // FileLog.logStackTrace. showMessage(String) makes the same check by comparing text.
        if (id == R.string.timeout_content) {
            Logger.debug("MyDialog timeout", "WHAT_Response_Timeout");
            FileLog.logStackTrace();
        }
        messageLayout.setVisibility(View.VISIBLE);
        messageView.setText(context.getText(id));
    }

    /**
     * 设置提示信息
     * 
     * @param message
     */
    public void showMessage(String message) {
        // equals is called on message, so message must not be null.
        if (message.equals(context.getString(R.string.timeout_content))) {
            Logger.debug("MyDialog timeout", "WHAT_Response_Timeout");
            FileLog.logStackTrace();
        }

        messageLayout.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Spanned messages skip the timeout check and keep their styling spans.
     */
    public void showMessage(Spanned message) {
        messageLayout.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    public void showLinkMessage(String message) {
        messageLayout.setVisibility(View.VISIBLE);
        messageView.setText(message);
        // setFlags replaces the paint's whole flag set with just the underline flag. The underline
        // and blue color stay on messageView for any later message in this dialog, because no
        // method here resets them.
        messageView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        messageView.setTextColor(context.getResources().getColor(
                R.color.text_color_blue));
    }

    /**
     * 显示一个可编辑的文本框
     * 
     * @return 显示出的EditText
     */
    public EditText showEditText() {
        // Hides the list item section so the edit field takes its place; each call returns the
        // same shared EditText.
        editLayout.setVisibility(View.VISIBLE);
        listItemLayout.setVisibility(View.GONE);
        return editText;
    }

    /**
     * 显示密码输入框
     */
    public EditText showPasswordEdit() {
        editLayout.setVisibility(View.VISIBLE);
        listItemLayout.setVisibility(View.GONE);
        // The transformation stays on the shared field, so a later showEditText on this dialog
        // still masks the input.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        return editText;
    }

    /**
     * Shows the edit section only; unlike showEditText, it leaves the list item section as it is.
     */
    public void setEditHint(int id) {
        editLayout.setVisibility(View.VISIBLE);
        editText.setHint(context.getText(id));
    }

    public void showSingleButton(int id, View.OnClickListener listener) {
        // Swaps the two-button row for progressLayout. The single button shares positiveListener
        // with the positive button, so this replaces any positive callback set earlier.
        buttonLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        String message = context.getString(id);
        // Only a non-empty label replaces the button text; null or empty keeps the current text.
        if (message != null && !"".equals(message)) {
            singleButton.setText(message);
        }
        this.positiveListener = listener;
    }

    public void showSingleButton(String message, View.OnClickListener listener) {
        buttonLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        if (message != null && !"".equals(message)) {
            singleButton.setText(message);
        }
        this.positiveListener = listener;
    }

    public void setNegativeButton(int id, View.OnClickListener listener) {
        // Both two-button setters hide progressLayout again, undoing showSingleButton's switch.
        buttonLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        String message = context.getString(id);
        if (message != null && !"".equals(message)) {
            negativeButton.setText(message);
        }

        // Replaces rather than adds: only the last listener set is called.
        this.negativeListener = listener;

    }

    public void setPositiveButton(int id, View.OnClickListener listener) {
        buttonLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        String message = context.getString(id);
        if (message != null && !"".equals(message)) {
            positiveButton.setText(message);
        }

        this.positiveListener = listener;
    }

    public void setPositiveButton(String message, View.OnClickListener listener) {
        buttonLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        if (message != null && !"".equals(message)) {
            positiveButton.setText(message);
        }

        this.positiveListener = listener;
    }

    public ProgressBar showProgressBar() {
        // The progress bar is shown inside the edit section and the edit field is hidden; a later
        // showEditText shows the section but does not make the field visible again.
        editLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
        return progressBar;
    }

    /**
     * 设置确定按钮是否可点击
     * 
     * @param flag
     */
    public void setPositiveEnabled(boolean flag) {
        // Clickable and enabled are toggled together, and the background drawable is swapped so
        // the disabled state is visible too.
        if (flag) {

            positiveButton.setClickable(true);
            positiveButton.setEnabled(true);
            positiveButton.setBackgroundResource(R.drawable.bt_clear_dlg);
        } else {
            positiveButton.setClickable(false);
            positiveButton.setEnabled(false);
            positiveButton.setBackgroundResource(R.drawable.bt_clear_noclick);
        }
    }

    /**
     * 隐藏对话框
     */
    @Override
    public void onBackPressed() {
        // super runs the dialog's normal back handling first. Then any attached share or pay
        // activity that is not already finishing is finished, so backing out of the dialog also
        // leaves that screen; the isFinishing check avoids a second finish call.
        super.onBackPressed();
        if (shareActivity != null && !shareActivity.isFinishing()) {
            shareActivity.finish();
        }
        if (payActivity != null && !payActivity.isFinishing()) {
            payActivity.finish();
        }
    }

    /**
     * 禁止对话框外部触碰取消
     */
    public void disableCancelOnTouchOutside() {
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * 将提示信息居左显示
     */
    public void alignMessageLeft() {
        // Replaces messageView's layout params outright, dropping any rules the layout gave it,
        // with wrap-content size, a 5-pixel left margin and alignment to the parent's left edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(5,0,0,0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        messageView.setGravity(Gravity.LEFT);
        messageView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // context is cast to Activity, so the dialog must be built with an Activity context; the
        // check only guards against a null context.
        if (((Activity) context) != null) {
            // On every touch, whatever its real action, the activity receives a copy rewritten as
            // ACTION_DOWN at (0, 0) with no edge flags. The copy comes from the MotionEvent pool,
            // so it is recycled right after use.
            MotionEvent ev1 = MotionEvent.obtain(ev);
            ev1.setAction(MotionEvent.ACTION_DOWN);
            ev1.setEdgeFlags(0);
            ev1.setLocation(0, 0);

            ((Activity) context).dispatchTouchEvent(ev1);
            ev1.recycle();
        }
        // The original event is then dispatched to the dialog unchanged, and its result is
        // returned.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run after contentView is set as the window content. titleLayout and singleButton are
     * found through the dialog window, which reaches the same views because contentView is that
     * window's content.
     */
    public final void bindViews() {
        messageLayout = (RelativeLayout) contentView
                .findViewById(R.id.kexin_dialog_message_relativelayout);
        editLayout = (RelativeLayout) contentView
                .findViewById(R.id.kexin_dialog_edit_relativelayout);
        listItemLayout = (RelativeLayout) contentView
                .findViewById(R.id.kexin_dialog_listitem_relativelayout);
        buttonLayout = (LinearLayout) contentView.findViewById(R.id.kexin_dialog_pn_linearlayout);
        progressLayout = (RelativeLayout) contentView
                .findViewById(R.id.kexin_dialog_pb_relativelayout);
        titleLayout = (RelativeLayout) this.findViewById(R.id.kexin_dialog_title_relativelayout);
        titleView = (TextView) contentView.findViewById(R.id.kexin_dialog_title);
        messageView = (TextView) contentView.findViewById(R.id.kexin_dialog_message_text);
        editText = (EditText) contentView.findViewById(R.id.kexin_dialog_edittext);
        listView = (ListView) contentView.findViewById(R.id.kexin_dialog_listview);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_horizontal);
        // 如果showProgress为true，则显示进度条
        if (showProgress) {
            // The progress bar takes the edit field's place in the edit section; editLayout itself
            // is not made visible here.
            progressBar.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        }
        negativeButton = (Button) contentView.findViewById(R.id.kexin_dialog_negative_button);
        // All three buttons share buttonClickListener, which tells them apart by view id.
        negativeButton.setOnClickListener(buttonClickListener);

        positiveButton = (Button) contentView.findViewById(R.id.kexin_dialog_positive_button);
        positiveButton.setOnClickListener(buttonClickListener);
        singleButton = (Button) this.findViewById(R.id.kexin_dialog_single_positive_button);
        singleButton.setOnClickListener(buttonClickListener);
    }

    /**
     * These static accessors are read by DialogButtonListener at click time, so a click always
     * sees the latest callback and flag.
     */
    public static View.OnClickListener getNegativeListener(CustomDialog dialog) {
        return dialog.negativeListener;
    }

    public static View.OnClickListener getPositiveListener(CustomDialog dialog) {
        return dialog.positiveListener;
    }

    public static boolean shouldDismissOnPositive(CustomDialog dialog) {
        return dialog.dismissOnPositive;
    }

}
