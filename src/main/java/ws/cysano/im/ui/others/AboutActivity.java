/*
 * Shows the about screen. onCreate inflates the layout, initViews binds and configures the views,
 * and showAd may then reveal the ad area. initViews builds the version label from JPushPrefs and
 * AppState. It uses AppInstalledUtil package checks to choose between the name image and the name
 * text, and to decide whether the web address link is hidden. The back button closes the screen,
 * and the web address is passed to whatever app handles ACTION_VIEW for it.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppInstalledUtil;
import app.core.AppState;
import k.a.a.h.push.JPushPrefs;

import ws.cysano.im.ui.login_registe.AdActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AboutActivity extends BaseActivity implements OnClickListener {
    public TextView versionTextView;
    public Button backButton;
    public ImageView nameImageView;
    public TextView webAddressTextView;
    public TextView nameTextView;
    public RelativeLayout adRelativeLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_settings_top_back_button:
                finish();
                break;
            case R.id.about_web_address_textview:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.product-home.example"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        initViews();
        showAd();
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.about_settings_top_back_button);
        backButton.setOnClickListener(this);
        webAddressTextView = (TextView) findViewById(R.id.about_web_address_textview);
        webAddressTextView.setOnClickListener(this);
        // setFlags replaces every paint flag with UNDERLINE alone, which drops anti-aliasing, so
        // the next line turns it back on.
        webAddressTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        webAddressTextView.getPaint().setAntiAlias(true);
        nameImageView = (ImageView) findViewById(R.id.about_name_imageview);
        nameTextView = (TextView) findViewById(R.id.about_name_textview);

        // When any of the three checks is true, the text name replaces the image. INVISIBLE keeps
        // the image's space in the layout, so neighbouring views do not move.
        if (AppInstalledUtil.isVaultPackage(this) || AppInstalledUtil.isSentryPackage(this) || AppInstalledUtil.isSafetexPackage(this)) {
            nameImageView.setVisibility(View.INVISIBLE);
            nameTextView.setVisibility(View.VISIBLE);
        }

        versionTextView = (TextView) findViewById(R.id.about_version_textview);
        String version = JPushPrefs.getVersionName(this);
        // The label is the version name, a dot, then AppState.defaultKey; for example, name "2.3"
        // and key "7" give "2.3.7".
        version += "." + AppState.defaultKey;
        versionTextView.setText(version);
        adRelativeLayout = (RelativeLayout) findViewById(R.id.ad_relativelayout);

        if (AppInstalledUtil.isSafetexPackage(this)) {
            webAddressTextView.setVisibility(View.GONE);
        }
    }

    public final void showAd() {
        // The ad area is only ever shown here, never hidden, and it needs adRelativeLayout, so
        // onCreate must call initViews first.
        if (AdActivity.channel91.equals(AdActivity.emptyChannel)) {
            adRelativeLayout.setVisibility(View.VISIBLE);
        }
    }
}
