/*
 * Closes the file selection screen when a PIN broadcast reports wrong input.
 */
package app.syvevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.private_document.SyveViaSelectFileActivity;

public class PinInvalidReceiver extends BroadcastReceiver
{
    public final SyveViaSelectFileActivity activity;

    public PinInvalidReceiver(SyveViaSelectFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ("ws.cysano.im.model.constant.ACTION_PIN".equals(intent.getAction()))
        {
            // A broadcast without the input_correct extra counts as false and also finishes the
            // activity; other actions are ignored.
            boolean correct = intent.getBooleanExtra("input_correct", false);
            if (!correct)
            {
                activity.finish();
            }   
        }
    }
}
