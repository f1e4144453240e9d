/*
 * Dialog that shows a server message with confirm and cancel controls for the server secretary
 * activity. The constructor inflates the layout, binds the message text and both buttons to the
 * dialog itself, and sizes the window. Callers then set the text through setMessage and the
 * confirm action through setConfirmListener. Taps on the confirm button or the message text go to
 * the confirm listener, while the cancel button and the back key close the activity.
 */
package app.chat.secretary.ui;

import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ws.cysano.im.ui.chat.secretary.ServerSecretaryActivity;
import ws.cysano.sentry.R;

public class ServerPushDialog extends Dialog implements View.OnClickListener {
    public ServerSecretaryActivity activity;
    public int mTheme;
    public TextView message;
    public View contentView;
    public TextView confirmBtn;
    public TextView cancelBtn;
    public View.OnClickListener confirmListener;

    public ServerPushDialog(ServerSecretaryActivity context) {
        super(context, R.style.MyDialog);
        this.activity = context;
        mTheme = R.style.MyDialog;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.server_push_dialog, null);
        getWindow().setContentView(contentView);
        // bindViews must come after the inflation above because it looks up its views in
        // contentView.
        bindViews();
        configureWindow();
    }

    public final void bindViews() {
        message = (TextView) contentView.findViewById(R.id.server_push_textview);
        confirmBtn = (TextView) contentView.findViewById(R.id.server_push_btn);
        cancelBtn = (TextView) contentView.findViewById(R.id.server_push_btn_cancel);

        confirmBtn.setOnClickListener(this);
        message.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public final void configureWindow() {
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        int screenWidth = defaultDisplay.getWidth();
        int screenHeight = defaultDisplay.getHeight();

        // The width is 80% of the shorter screen side so the dialog fits in either orientation;
        // 1080 x 1920 gives 864 px. The window behind it is dimmed by half.
        int minScreen = screenWidth > screenHeight ? screenHeight : screenWidth;
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lay.width = (int) (minScreen * 0.8);
        lay.dimAmount = 0.5f;
        lay.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(lay);
        // Window.setGravity writes the window's gravity again, so the dialog ends up centred
        // rather than using the gravity set in the attributes above.
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onBackPressed() {
        // The activity is closed first; super.onBackPressed then cancels the dialog itself.
        if (activity != null) {
            activity.closeActivity();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.server_push_btn:
                // Nothing runs here until setConfirmListener has been called.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                break;
            // Tapping the message text does the same as tapping the confirm button.
            case R.id.server_push_textview:
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                break;
            case R.id.server_push_btn_cancel:
                if (activity != null) {
                	activity.closeActivity();
                }
                break;
        }
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    /**
     * This span-based variant installs LinkMovementMethod so clickable spans in the text respond
     * to taps; the plain-string variant below installs none.
     */
    public void setMessage(boolean isClickable, SpannableStringBuilder stringBuilder) {
        message.setText(stringBuilder);
        if (!isClickable) {
            message.setClickable(false);
        }
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setMessage(boolean isClickable, String msgContent) {
        message.setText(msgContent);
        if (!isClickable) {
            message.setClickable(false);
        }
    }
 
}
