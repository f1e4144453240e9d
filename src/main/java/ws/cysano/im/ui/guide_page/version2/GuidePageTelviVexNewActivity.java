/*
 * Shows the private-number guide pages full screen without a title bar and hands the root layout
 * to a GuidePageController, which sets up the pager.
 */
package ws.cysano.im.ui.guide_page.version2;

import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import app.guide.pages.GuidePageController;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GuidePageTelviVexNewActivity extends BaseActivity {

    public GuidePageController guideHelper;
    public RelativeLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features that are
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_page_private_number_3_views);
        setupGuideHelper();
    }

    public final void setupGuideHelper() {
        layout = (RelativeLayout) this.findViewById(R.id.guide_page_private_number_3_views);
        guideHelper = new GuidePageController(this, layout);
        guideHelper.setupViewPager();
    }
}
