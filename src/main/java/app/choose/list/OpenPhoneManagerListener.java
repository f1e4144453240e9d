/*
 * Click handler that starts PrivatePhoneNumberManagerActivity from the activity returned by
 * ChooseFriendAdapter2.getActivity, leaving the current screen open.
 */
package app.choose.list;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class OpenPhoneManagerListener implements View.OnClickListener {
    public final ChooseFriendAdapter2 owner;

    public OpenPhoneManagerListener(ChooseFriendAdapter2 chooseFriendAdapter2) {
        this.owner = chooseFriendAdapter2;
    }

    @Override
    public void onClick(View view) {
        // The activity is looked up at click time, not when the listener is built.
        final Intent phoneManageIntent = new Intent(ChooseFriendAdapter2.getActivity(owner),
                PrivatePhoneNumberManagerActivity.class);
        ChooseFriendAdapter2.getActivity(owner).startActivity(phoneManageIntent);
    }
}
