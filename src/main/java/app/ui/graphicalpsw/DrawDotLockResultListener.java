/*
 * Drives the right half of the pattern screen's closing animation. At the start, the right edge
 * and lock images are shown. At the end, the right panel is hidden and the screen closes with
 * RESULT_OK and input_correct true, so the caller learns the pattern was accepted.
 */
package app.ui.graphicalpsw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;

public class DrawDotLockResultListener extends DrawDotLockActivity.NoOpAnimationListener {
    public final DrawDotLockActivity activity;

    public DrawDotLockResultListener(DrawDotLockActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        DrawDotLockActivity.getRightEdge(activity).setVisibility(View.VISIBLE);
        DrawDotLockActivity.getRightLock(activity).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        DrawDotLockActivity.getRightPanel(activity).setVisibility(View.GONE);
        Intent result = new Intent();
        result.putExtra("input_correct", true);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
