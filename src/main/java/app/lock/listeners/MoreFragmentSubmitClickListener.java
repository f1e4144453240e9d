/*
 * Submits the password typed into a dialog's text field. Empty input hands the dialog to forceHide
 * and stops. With no network the click stops with nothing shown. Otherwise the fragment's progress
 * dialog is shown, the text goes to checkPasswordInput, and the dialog is handed to forceShow.
 */
package app.lock.listeners;

import android.view.View;
import android.widget.EditText;

import app.chat.emoticon.NetworkErrorHelper;
import app.ui.dialog2.CustomDialog;
import app.util.device.DialogShowingUtils;
import app.util.DateTextUtil;
import ws.cysano.im.ui.others.MoreFragment;

public class MoreFragmentSubmitClickListener implements View.OnClickListener {
    private final EditText text;
    private final CustomDialog dialog;
    private final MoreFragment fragment;

    public MoreFragmentSubmitClickListener(MoreFragment fragment, EditText text, CustomDialog dialog) {
        this.fragment = fragment;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String checkText = text.getText().toString();

        if (DateTextUtil.isEmpty(checkText)) {
            DialogShowingUtils.forceHide(dialog);
            return;
        }

        if (!NetworkErrorHelper.checkNetwork(fragment.getActivity())) return;

        // The progress dialog is shown before checkPasswordInput is called, so it is already
        // visible while the check runs.
        MoreFragment.accessProgressDialog(fragment).show();

        fragment.checkPasswordInput(checkText);

        DialogShowingUtils.forceShow(dialog);
    }
}
