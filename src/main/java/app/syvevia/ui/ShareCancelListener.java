/*
 * When the dialog this listens to is cancelled, for example with the back key, the share activity
 * is finished as well.
 */
package app.syvevia.ui;

import android.content.DialogInterface;

import ws.cysano.im.ui.private_document.SyveViaShareActivity;

public class ShareCancelListener implements DialogInterface.OnCancelListener
{
    public final SyveViaShareActivity activity;

    public ShareCancelListener(SyveViaShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        activity.finish();
    }
}
