/*
 * Click handler that closes the SyveViaLimitActivity it was given by finishing it, and keeps no
 * other state.
 */
package app.syvevia.ui;

import android.view.View;

import ws.cysano.im.ui.private_document.SyveViaLimitActivity;

public class LimitCloseListener implements View.OnClickListener
{
    public final SyveViaLimitActivity activity;

    public LimitCloseListener(SyveViaLimitActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick( View v )
    {
        activity.finish();
    }
}
