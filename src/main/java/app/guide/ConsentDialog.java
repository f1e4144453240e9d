/*
 * Shows a modal consent dialog with privacy-policy links and an agree button. onCreate inflates
 * the layout, then bindViews fills the text views, adjustWindow sizes the window and
 * setupListeners attaches handlers, in that order, because each step needs the views or window the
 * one before set up. Tapping a policy link opens a web page through PolicyClickListener; tapping
 * agree calls the callback given to setCallback.
 */
package app.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ws.cysano.sentry.R;

public class ConsentDialog extends Dialog {
  public interface ConsentCallback {
    void onAgreeClick();
  }

  public interface ConsentMarker {
  }

  public Activity activity;

  public Button agreeButton;

  public TextView text1View;

  public TextView text2View;

  public TextView text3View;

  public boolean cancelable;

  public ConsentMarker dismissAction;

  /**
   * Created with the dialog and attached in setupListeners.
   */
  public DialogInterface.OnKeyListener keyListener = new BackKeyListener(this);

  public ConsentCallback callback;

  public ConsentDialog(Activity context) {
    super(context, R.style.MyDialog);
    this.activity = context;
    this.cancelable = cancelable;
    this.dismissAction = dismissAction;
  }

  /**
   * Static accessor used by PolicyClickListener to start the web activity from the owning
   * activity.
   */
  public static Activity getActivity(ConsentDialog dialog) {
    return dialog.activity;
  }

  /**
   * Needs setContentView to have run first, or findViewById finds none of these views.
   */
  public final void bindViews() {
    agreeButton = (Button) findViewById(R.id.gdpr_agree_btn);
    text1View = (TextView) findViewById(R.id.gdpr_text_1);
    text2View = (TextView) findViewById(R.id.gdpr_text_2);
    text3View = (TextView) findViewById(R.id.gdpr_text_3);
    setPolicyText(text1View, this.activity.getString(R.string.gdpr_dialog_text_1), this.activity.getString(R.string.gdpr_dialog_text_1_1));
    setPolicyText(text2View, this.activity.getString(R.string.gdpr_dialog_text_2), this.activity.getString(R.string.gdpr_dialog_text_2_2));
  }

  public final void adjustWindow() {
    // width is 80% of the shorter screen side
    final Display display = getWindow().getWindowManager().getDefaultDisplay();
    // Using the shorter side keeps the width the same in portrait and landscape; a 1080 by 1920
    // screen gives 1080, so the width becomes 864.
    int minWidth = Math.min(display.getWidth(), display.getHeight());
    final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
    windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    windowParams.width = (int) (minWidth * 0.8);
    windowParams.dimAmount = 0.5f;
    // The setGravity call after setAttributes replaces this value with CENTER.
    windowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    getWindow().setAttributes(windowParams);
    getWindow().setGravity(Gravity.CENTER);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_request_consent);
    // The dialog stays open on taps outside it.
    setCanceledOnTouchOutside(false);
    bindViews();
    adjustWindow();
    setupListeners();
  }

  /**
   * Wraps a click listener as a span so one range of text can open the policy page.
   */
  class PolicySpan extends ClickableSpan implements View.OnClickListener {
    public final View.OnClickListener listener;

    public PolicySpan(View.OnClickListener listener) {
      this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
      listener.onClick(widget);
    }
  }

  /**
   * Builds text as prefix, a space, the linked policy label, then suffix with no space before it.
   * The movement method is needed for taps on the span to reach its onClick.
   */
  public final void setPolicyText(TextView textView, String prefix, String suffix) {
    final SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(prefix);
    builder.append(" ");
    final SpannableString spanString = new SpannableString(this.activity.getResources().getString(R.string.gdpr_dialog_privacy_policy));
    int end = spanString.length();
    // The span covers the whole policy label, from 0 to its length.
    spanString.setSpan(new PolicySpan(new PolicyClickListener(ConsentDialog.this)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.append(spanString);
    builder.append(suffix);
    textView.setText(builder);
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Returns this so it can be chained after the constructor.
   */
  public ConsentDialog setCallback(ConsentCallback callback) {
    this.callback = callback;
    return this;
  }

  public final void setupListeners() {
    agreeButton.setOnClickListener(new AgreeClickListener(this));
    setOnKeyListener(keyListener);
  }
}
