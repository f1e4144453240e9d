/*
 * Triggers the fragment's logout when the attached view is clicked, by passing the fragment to
 * MoreFragment.accessLogout.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.MoreFragment;

public class MoreFragmentClickListener2 implements View.OnClickListener {
    private final MoreFragment fragment;

    public MoreFragmentClickListener2(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MoreFragment.accessLogout(fragment);
    }
}
