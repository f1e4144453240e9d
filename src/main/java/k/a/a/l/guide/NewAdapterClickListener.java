/*
 * Forwards a click to the guide adapter's button action.
 */
package k.a.a.l.guide;

import android.view.View;

import ws.cysano.im.ui.guide_page_new.GuidePageNewAdapter;

public class NewAdapterClickListener implements View.OnClickListener {
    public final GuidePageNewAdapter adapter;

    public NewAdapterClickListener(GuidePageNewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        GuidePageNewAdapter.performButtonAction(adapter);
    }
}
