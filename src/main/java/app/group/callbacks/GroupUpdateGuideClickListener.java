/*
 * Click listener that leaves the GroupUpdateGuide screen. It first stores isFirstOpenCircle as
 * false. When origin is "GroupDetail" it plays the zoom transition and finishes; for any other
 * origin, null included, it first opens GroupActivity and then does the same.
 */
package app.group.callbacks;

import android.content.Intent;
import android.view.View;

import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.group.GroupActivity;
import ws.cysano.im.ui.group.GroupUpdateGuide;

/**
 * Click listener for group update guide dismissal.
 */
public class GroupUpdateGuideClickListener implements View.OnClickListener {
    public final GroupUpdateGuide guide;
    public final String origin;

    public GroupUpdateGuideClickListener(GroupUpdateGuide guide, String origin) {
        this.guide = guide;
        this.origin = origin;
    }

    @Override
    public void onClick(View v) {
        // The flag is saved before either exit path, so it is stored whichever path runs.
        SettingPrefs.putBoolean2("isFirstOpenCircle", false, this.guide);
        if ("GroupDetail".equals(this.origin)) {
            GroupUpdateGuide.playZoomTransition(this.guide);
            this.guide.finish();
        } else {
            Intent intent = new Intent(this.guide, GroupActivity.class);
            this.guide.startActivity(intent);
            GroupUpdateGuide.playZoomTransition(this.guide);
            this.guide.finish();
        }
    }
}
