/*
 * Custom dialog with an optional title, a message area and three buttons, all built from one
 * inflated layout. The constructor inflates the layout, installs it as the window content, looks
 * up the views and sizes the window. The setters then fill in text and store a listener for each
 * button. One shared DialogButtonListener handles all three buttons, reads the stored listeners
 * through the static getters and dismisses the dialog after each press.
 */
package app.lock.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.FileLog;
import app.util.Logger;
import ws.cysano.sentry.R;

public class MessageDialog extends Dialog {
    /**
     * Used for resource lookups and cast to Activity when touches are forwarded, so it is expected
     * to be an Activity.
     */
    public Context context;

    public View contentView;

    public RelativeLayout messageLayout;

    public LinearLayout pnLayout;

    public RelativeLayout titleLayout;

    public TextView messageText;

    public TextView titleText;

    public Button oneButton;

    public Button twoButton;

    public Button threeButton;

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews attaches it to the buttons.
     */
    public android.view.View.OnClickListener buttonListener = new DialogButtonListener(this);

    /**
     * Each stays null until a setter stores one; a null listener means the button only dismisses
     * the dialog.
     */
    public android.view.View.OnClickListener oneListener;
    public android.view.View.OnClickListener twoListener;
    public android.view.View.OnClickListener threeListener;

    /**
     * Static accessors that DialogButtonListener uses to read the listener for each button.
     */
    public static View.OnClickListener getOneListener(MessageDialog dialog) {
        return dialog.oneListener;
    }

    public static View.OnClickListener getTwoListener(MessageDialog dialog) {
        return dialog.twoListener;
    }

    public static View.OnClickListener getThreeListener(MessageDialog dialog) {
        return dialog.threeListener;
    }

    public MessageDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;

        // The view lookups in initViews depend on this content being set first.
        contentView = LayoutInflater.from(context).inflate(R.layout.remindcomment_dialog, null);
        getWindow().setContentView(contentView);

        initViews();
        initWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch on the dialog is copied, turned into an ACTION_DOWN at (0, 0) with no edge
        // flags and sent to the owning activity. The copy is then recycled and the incoming event
        // is handled by the dialog as usual.
        Activity activity = (Activity) context;
        if (activity != null) {
            MotionEvent ke = MotionEvent.obtain(event);
            ke.setAction(MotionEvent.ACTION_DOWN);
            ke.setEdgeFlags(0);
            ke.setLocation(0, 0);
            activity.dispatchTouchEvent(ke);
            ke.recycle();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Using respond title id set title text
     *
     * @param titleId
     */
    @Override
    public void setTitle(int titleId) {
        // The title area is shown only once a title is set through this method or setTitleText.
        titleLayout.setVisibility(View.VISIBLE);
        titleText.setText(context.getText(titleId));
    }

    /**
     * Init contentView controls resource
     */
    public final void initViews() {
        messageLayout = (RelativeLayout) contentView
                .findViewById(R.id.kexin_dialog_message_relativelayout);
        pnLayout = (LinearLayout) contentView.findViewById(R.id.kexin_dialog_pn_linearlayout);
        titleLayout = (RelativeLayout) findViewById(R.id.kexin_dialog_title_relativelayout);

        titleText = (TextView) contentView.findViewById(R.id.kexin_dialog_title);
        messageText = (TextView) contentView.findViewById(R.id.kexin_dialog_message_text);

        oneButton = (Button) contentView.findViewById(R.id.btnOne);
        // All three buttons share the one listener, which tells them apart by view id.
        oneButton.setOnClickListener(buttonListener);

        twoButton = (Button) contentView.findViewById(R.id.btnTwo);
        twoButton.setOnClickListener(buttonListener);

        threeButton = (Button) contentView.findViewById(R.id.btnThree);
        threeButton.setOnClickListener(buttonListener);

    }

    /**
     * Init dialog window properties and display.
     */
    public final void initWindow() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog takes 80% of the display width, so a 1080-pixel-wide display gives 864. The
        // height follows the content and the background is dimmed by half.
        lp.width = (int) (display.getWidth() * 0.80);
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(lp);
        // setGravity writes the window gravity after setAttributes, so the dialog ends up centered
        // rather than left-aligned.
        getWindow().setGravity(Gravity.CENTER);
    }

    public void setTwoButton(int resId, View.OnClickListener listener) {
        String twoStr = context.getString(resId);
        // An empty string leaves the layout's default label. The listener is replaced either way,
        // so passing null clears an earlier one.
        if (twoStr != null && !"".equals(twoStr)) {
            twoButton.setText(twoStr);
        }
        this.twoListener = listener;
    }

    public void setThreeButton(int resId, View.OnClickListener listener) {
        String threeStr = context.getString(resId);
        if (threeStr != null && !"".equals(threeStr)) {
            threeButton.setText(threeStr);
        }
        this.threeListener = listener;
    }

    public void setOneButton(int resId, View.OnClickListener listener) {
        String oneStr = context.getString(resId);
        if (oneStr != null && !"".equals(oneStr)) {
            oneButton.setText(oneStr);
        }
        this.oneListener = listener;
    }

    public void setTitleText(String str) {
        titleLayout.setVisibility(View.VISIBLE);
        titleText.setText(str);
    }

    public void showMessage(String data) {
        // data must not be null because equals is called on it. When it matches the timeout text,
        // a debug line is logged and the file log is flushed before the message is shown.
        if (data.equals(context.getString(R.string.timeout_content))) {
            Logger.debug("MyDialog timeout", "WHAT_Response_Timeout");
            FileLog.flush();
        }

        messageLayout.setVisibility(View.VISIBLE);
        messageText.setText(data);
    }

    public void showMessageRes(int id) {
        // This compares resource ids, so only the timeout string resource itself triggers the log
        // flush.
        if (id == R.string.timeout_content) {
            Logger.debug("MyDialog timeout", "WHAT_Response_Timeout");
            FileLog.flush();
        }
        messageLayout.setVisibility(View.VISIBLE);
        messageText.setText(context.getText(id));
    }

    // The same buttons by role: the first (cancel) button is the negative one, the third the
    // positive one.

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        setOneButton(resId, listener);
    }

    public void setMiddleButton(int resId, View.OnClickListener listener) {
        setTwoButton(resId, listener);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        setThreeButton(resId, listener);
    }

    /**
     * Both setMessage overloads route to showMessageRes and showMessage, so the timeout logging
     * applies to them too.
     */
    public void setMessage(int resId) {
        showMessageRes(resId);
    }

    public void setMessage(String message) {
        showMessage(message);
    }
}
