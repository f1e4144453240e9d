/*
 * Click listener whose onClick is empty, so a view given it takes clicks with no effect; the
 * stored activity is never read.
 */
package app.privacy;

import android.view.View;

import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

/**
 * 点击时不做任何处理
 */
public class EmptyClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;

    public EmptyClickListener(GdprPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
