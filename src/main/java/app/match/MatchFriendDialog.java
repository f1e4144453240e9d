/*
 * Builds and shows a titled message dialog with up to three button areas: a left/right pair, a
 * single top button and a bottom button. The builder collects texts and DialogInterface listeners
 * through chained setters. create then inflates the layout, shows only the areas whose text and
 * listener are both set, and wires each view to a small click class. That class reads the listener
 * back from the builder at click time. show widens the window to 90% of the screen width.
 */
package app.match;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import ws.cysano.sentry.R;

public class MatchFriendDialog extends Dialog {
    public Context context;

    public MatchFriendDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void show() {
        // A call while the dialog is already visible is ignored, so the window attributes are not
        // applied twice.
        if (isShowing()) {
            return;
        }

        // super.show() runs before the resize so that the window attributes are adjusted on a
        // shown window. Any exception from showing or resizing is printed and not passed on to the
        // caller.
        try {
            super.show();
            Window window = getWindow();
            if (window == null) {
                return;
            }

            // dialog takes 90% of the screen width
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
            windowLayoutParams.width = (int) (0.9 * windowWidth);
            // -2 is WRAP_CONTENT, so the height follows the layout; on a screen 1080 pixels wide
            // the width becomes 972.
            windowLayoutParams.height = -2;
            window.setAttributes(windowLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every setter returns this for chaining, and nothing is checked until create. The builder
     * itself, not the listener, is handed to each button's click class.
     */
    public static class MatchFriendDialogBuilder {
        public Context context;
        public String title;
        public String message;

        public String leftText;
        public String rightText;
        public DialogInterface.OnClickListener leftListener;
        public DialogInterface.OnClickListener rightListener;

        public String topText;
        public String bottomText;
        public DialogInterface.OnClickListener topListener;
        public DialogInterface.OnClickListener bottomListener;

        public MatchFriendDialogBuilder(Context context) {
            this.context = context;
        }

        public MatchFriendDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MatchFriendDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MatchFriendDialogBuilder setRightButton(String text, DialogInterface.OnClickListener listener) {
            this.rightText = text;
            rightListener = listener;
            return this;
        }

        public MatchFriendDialogBuilder setTopButton(String text, DialogInterface.OnClickListener listener) {
            this.topText = text;
            topListener = listener;
            return this;
        }

        public MatchFriendDialogBuilder setBottomButton(String text, DialogInterface.OnClickListener listener) {
            this.bottomText = text;
            bottomListener = listener;
            return this;
        }

        public MatchFriendDialogBuilder setLeftButton(String text, DialogInterface.OnClickListener listener) {
            this.leftText = text;
            leftListener = listener;
            return this;
        }

        public MatchFriendDialog create() {
            final MatchFriendDialog dialog = new MatchFriendDialog(context, R.style.match_friend_dialog);
            LayoutInflater inflater = LayoutInflater.from(context);

            View layout = inflater.inflate(R.layout.dialog_match_friend, null);
            // The content is added at MATCH_PARENT in both directions; the window size that show
            // sets decides the real bounds.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView titleView = (TextView) layout.findViewById(R.id.dialog_match_title);
            TextView contentView = (TextView) layout.findViewById(R.id.dialog_match_content);
            LinearLayout horlayout = (LinearLayout) layout.findViewById(R.id.dialog_match_hor);
            TextView topView = (TextView) layout.findViewById(R.id.dialog_match_top);
            LinearLayout bottomLayout = (LinearLayout) layout.findViewById(R.id.dialog_match_bottom_layout);

            // Throws RuntimeException when the title or the message is null, before any button is
            // wired; an empty string passes this check.
            if (title == null || message == null) {
                throw new RuntimeException("title content is null");
            }
            titleView.setText(title);
            contentView.setText(message);

            // The pair is all or nothing: if any of the four left/right fields is null, both
            // buttons are hidden. For example, calling only setLeftButton shows no left button.
            if (leftText != null && leftListener != null && rightText != null && rightListener != null) {
                horlayout.setVisibility(View.VISIBLE);
                TextView leftView = (TextView) layout.findViewById(R.id.dialog_match_left);
                TextView rightView = (TextView) layout.findViewById(R.id.dialog_match_right);

                leftView.setText(leftText);
                rightView.setText(rightText);
                // A listener replaced on the builder after create is the one that runs, because
                // the click classes look it up through the builder on each tap.
                leftView.setOnClickListener(new DialogLeftClickListener(this, dialog));
                rightView.setOnClickListener(new DialogRightClickListener(this, dialog));
            } else {
                horlayout.setVisibility(View.GONE);
            }

            // The top and bottom areas are decided independently of each other and of the pair, so
            // any combination of areas can be shown.
            if (topText != null && topListener != null) {
                topView.setVisibility(View.VISIBLE);
                topView.setText(topText);
                topView.setOnClickListener(new DialogTopClickListener(this, dialog));
            } else {
                topView.setVisibility(View.GONE);
            }

            if ((bottomText != null) && (bottomListener != null)) {
                bottomLayout.setVisibility(View.VISIBLE);
                TextView bottomTextView = (TextView) layout.findViewById(R.id.dialog_match_bottom);
                bottomTextView.setText(bottomText);
                bottomTextView.setOnClickListener(new DialogBottomClickListener(this, dialog));
            } else {
                bottomLayout.setVisibility(View.GONE);
            }

            return dialog;
        }

        /**
         * Static accessors used by the four click classes; each returns what the builder holds at
         * call time.
         */
        public static DialogInterface.OnClickListener getLeftListener(MatchFriendDialogBuilder builder) {
            return builder.leftListener;
        }

        public static DialogInterface.OnClickListener getRightListener(MatchFriendDialogBuilder builder) {
            return builder.rightListener;
        }

        public static DialogInterface.OnClickListener getTopListener(MatchFriendDialogBuilder builder) {
            return builder.topListener;
        }

        public static DialogInterface.OnClickListener getBottomListener(MatchFriendDialogBuilder builder) {
            return builder.bottomListener;
        }
    }
}
