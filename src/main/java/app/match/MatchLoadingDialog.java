/*
 * Shows a five-second countdown dialog. onCreate inflates the layout, starts a MatchCountdownTimer
 * that ticks every second, and registers a MatchDialogDismissListener that cancels and clears the
 * timer. The static getters and setter give those helper classes access to the fields.
 */
package app.match;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import ws.cysano.sentry.R;

public class MatchLoadingDialog extends Dialog {
    public TextView timeView;
    public CountDownTimer countDownTimer;

    public MatchLoadingDialog(Context context) {
        this(context, R.style.match_friend_dialog);
    }

    public static TextView getTimeView(MatchLoadingDialog dialog) {
        return dialog.timeView;
    }

    public static CountDownTimer getCountDownTimer(MatchLoadingDialog dialog) {
        return dialog.countDownTimer;
    }

    public MatchLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_friend_load_ad);
        // timeView must be found before the timer starts, because onTick writes to it.
        timeView = (TextView) findViewById(R.id.match_friend_time);

        // Dialog.onCreate runs on the first show, so the countdown starts when the dialog first
        // appears, not when it is constructed.
        countDownTimer = new MatchCountdownTimer(this, 5000, 1000);
        countDownTimer.start();
        setOnDismissListener(new MatchDialogDismissListener(this));
    }

    public static CountDownTimer setCountDownTimer(MatchLoadingDialog dialog, CountDownTimer timer) {
        dialog.countDownTimer = timer;
        return timer;
    }
}
