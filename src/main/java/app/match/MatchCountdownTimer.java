/*
 * Writes the seconds left into MatchLoadingDialog's time view on each tick and dismisses that
 * dialog when the countdown ends.
 */
package app.match;

import android.os.CountDownTimer;

public class MatchCountdownTimer extends CountDownTimer {
    public final MatchLoadingDialog dialog;

    public MatchCountdownTimer(MatchLoadingDialog dialog, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.dialog = dialog;
    }

    @Override
    public void onFinish() {
        dialog.dismiss();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up, so the label never reads 0 while time remains: 4999 ms left shows 5, and 999
        // ms shows 1.
        MatchLoadingDialog.getTimeView(dialog).setText((millisUntilFinished / 1000 + 1) + "");
    }
}
