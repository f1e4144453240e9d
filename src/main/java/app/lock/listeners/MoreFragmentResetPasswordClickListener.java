/*
 * Starts the super password reset flow from a dialog button. It opens
 * ReSetSuperPasswordFirstActivity with "from" set to "resetpwd" and request code 2, so the result
 * comes back to the fragment, and then closes the dialog.
 */
package app.lock.listeners;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.others.MoreFragment;

public class MoreFragmentResetPasswordClickListener implements View.OnClickListener {
    private final MoreFragment fragment;
    private final CustomDialog dialog;

    public MoreFragmentResetPasswordClickListener(MoreFragment fragment, CustomDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        fragment.startActivityForResult(intent, 2);
        dialog.dismiss();
    }
}
