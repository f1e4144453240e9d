/*
 * Click handler that finishes the SyveViaShareActivity it holds, closing the share screen on a
 * single tap.
 */
package app.syvevia.ui;

import android.view.View;

import ws.cysano.im.ui.private_document.SyveViaShareActivity;

public class ShareCloseListener implements View.OnClickListener
{
    public final SyveViaShareActivity activity;

    public ShareCloseListener(SyveViaShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick( View v )
    {
        activity.finish();
    }
}
