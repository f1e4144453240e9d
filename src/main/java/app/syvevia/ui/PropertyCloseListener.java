/*
 * Close button of the property screen; finishing SyveViaPropertyActivity is its only effect, with
 * no repeated-click guard unlike PropertyActionListener.
 */
package app.syvevia.ui;

import android.view.View;

import ws.cysano.im.ui.private_document.SyveViaPropertyActivity;

public class PropertyCloseListener implements View.OnClickListener
{
    public final SyveViaPropertyActivity activity;

    public PropertyCloseListener(SyveViaPropertyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick( View v )
    {
        activity.finish();
    }
}
