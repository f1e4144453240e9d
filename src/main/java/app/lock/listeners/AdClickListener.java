/*
 * Click handler for a view in MoreFragment that opens an APK download in whichever app handles
 * ACTION_VIEW. It picks the download by comparing AdActivity's current channel value with its
 * channel constants.
 */
package app.lock.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ws.cysano.im.ui.login_registe.AdActivity;
import ws.cysano.im.ui.others.MoreFragment;

public class AdClickListener implements View.OnClickListener {
    public final MoreFragment fragment;

    public AdClickListener(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Two channel constants share one download. If the channel matches none of the three
        // constants, the click does nothing.
        if (AdActivity.emptyChannel.equals(AdActivity.channel91) || AdActivity.emptyChannel.equals(AdActivity.channel91Android)) {
            Uri uri91 = Uri.parse("http://dl.sj.91.com/business/91soft/91assistant_Andphone181.apk");
            Intent intent91 = new Intent(Intent.ACTION_VIEW, uri91);
            fragment.startActivity(intent91);
        } else if (AdActivity.emptyChannel.equals(AdActivity.channel360)) {
            Uri uri360 = Uri.parse("http://down.360safe.com/360mobilemgr/360box_web.apk");
            Intent intent360 = new Intent(Intent.ACTION_VIEW, uri360);
            fragment.startActivity(intent360);
        }
    }
}
