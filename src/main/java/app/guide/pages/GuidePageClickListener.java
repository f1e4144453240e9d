/*
 * Hands every click on its view to GuidePageAdapter.performButtonAction, passing the adapter given
 * at construction.
 */
package app.guide.pages;

import android.view.View;

import ws.cysano.im.ui.guide_page.version2.GuidePageAdapter;

public class GuidePageClickListener implements View.OnClickListener {
    public final GuidePageAdapter adapter;

    public GuidePageClickListener(GuidePageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        GuidePageAdapter.performButtonAction(adapter);
    }
}
