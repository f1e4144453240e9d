/*
 * Shows a guide screen whose close button gets a listener built with this activity and the
 * caller's "from" extra, which may be null. The static method forwards to startZoomTransition,
 * which plays the zoom-in and zoom-out animations only on API levels above DONUT.
 */
package ws.cysano.im.ui.group;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import app.group.callbacks.GroupUpdateGuideClickListener;
import app.group.callbacks.TransitionHelper;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GroupUpdateGuide extends BaseActivity {
    public static void playZoomTransition(GroupUpdateGuide guide) {
        guide.startZoomTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_update_guide);

        String from = getIntent().getStringExtra("from");
        Button closeButton = (Button) findViewById(R.id.group_update_guide_close_button);

        closeButton.setOnClickListener(new GroupUpdateGuideClickListener(this, from));
    }

    public final void startZoomTransition() {
        // DONUT is API level 4, so every device from API level 5 up takes this path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            TransitionHelper helper = new TransitionHelper(this);

            helper.overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
        }
    }
}
