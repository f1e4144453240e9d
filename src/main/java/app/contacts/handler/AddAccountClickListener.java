/*
 * Opens the system add-account settings screen when clicked, by starting an Intent with
 * Settings.ACTION_ADD_ACCOUNT from the stored SelectContactActivity.
 */
package app.contacts.handler;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import ws.cysano.im.ui.contacts.SelectContactActivity;

public class AddAccountClickListener implements View.OnClickListener {
    public final SelectContactActivity activity;

    public AddAccountClickListener(SelectContactActivity selectContactActivity) {
        this.activity = selectContactActivity;
    }

    @Override
    public void onClick(View v) {
        Intent newAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
        activity.startActivity(newAccount);
    }
}
