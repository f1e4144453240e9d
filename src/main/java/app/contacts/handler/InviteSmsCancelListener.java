/*
 * Finishes the invite SMS screen when its dialog is canceled, for example with the back key. A
 * plain dismiss does not call this listener.
 */
package app.contacts.handler;

import android.content.DialogInterface;

import ws.cysano.im.ui.contacts.PopNeedSendInviteSMSActivity;

public class InviteSmsCancelListener implements DialogInterface.OnCancelListener
{
    public final PopNeedSendInviteSMSActivity activity;

    public InviteSmsCancelListener(PopNeedSendInviteSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
