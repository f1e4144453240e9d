/*
 * Action button of the property screen. After the repeated-click guard, it runs SelectedDocAction
 * on the first selected document's file path and then closes the screen.
 */
package app.syvevia.ui;

import android.view.View;

import app.util.ClickGuard;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.private_document.SyveViaPropertyActivity;

public class PropertyActionListener implements View.OnClickListener
{
    public final SyveViaPropertyActivity activity;

    public PropertyActionListener(SyveViaPropertyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick( View v )
    {
        if (ClickGuard.isRepeatedClick())
        {
            return;
        }
        // Only index 0 is used, so the selection must hold at least one document, and any further
        // selections are ignored.
        SyveViaData doc = SyveViaPropertyActivity.getSelectedDocs(activity).get(0);
        new SelectedDocAction(activity, doc.filePath).perform();
        activity.finish();
    }
}
