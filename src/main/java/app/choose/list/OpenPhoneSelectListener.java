/*
 * Click handler that starts PrivateSelectPhoneNumberActivity from the activity returned by
 * ChooseFriendAdapter2.getActivity, without finishing that activity.
 */
package app.choose.list;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class OpenPhoneSelectListener implements View.OnClickListener {
    public final ChooseFriendAdapter2 owner;

    public OpenPhoneSelectListener(ChooseFriendAdapter2 chooseFriendAdapter2) {
        this.owner = chooseFriendAdapter2;
    }

    @Override
    public void onClick(View v) {
        // The activity is looked up through the owner at each click.
        final Intent intent = new Intent(ChooseFriendAdapter2.getActivity(owner),
                PrivateSelectPhoneNumberActivity.class);
        ChooseFriendAdapter2.getActivity(owner).startActivity(intent);
    }
}
