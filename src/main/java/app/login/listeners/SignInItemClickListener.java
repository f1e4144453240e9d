/*
 * Selects the tapped item in the sign-in activity, then shows the choice dialog if neither the
 * phone nor the email option is selected.
 */
package app.login.listeners;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInItemClickListener implements AdapterView.OnItemClickListener {
    public final SignInActivity activity;

    public SignInItemClickListener(SignInActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SignInActivity.selectItem(activity, position);
        // The selection is applied first, so this check sees the new state.
        if (SignInActivity.isPhoneSelected(activity) || SignInActivity.isEmailSelected(activity)) {
        } else {
            SignInActivity.showChoiceDialog(activity);
        }
    }
}
