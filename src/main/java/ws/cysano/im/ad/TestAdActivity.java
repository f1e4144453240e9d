package ws.cysano.im.ad;

import android.os.Bundle;
import android.widget.EditText;

import app.ads.video.AdListTestClickListener;
import app.ads.video.InterstitialClickListener;
import app.ads.video.LoadAdClickListener;
import app.ads.video.WatchVideoClickListener;
import me.dt.nativeadlibary.view.NativeAdBannerView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * A test screen for the ads: sets the ad chain from typed ids, loads the banner, plays the
 * reward video and shows the interstitial.
 */
public class TestAdActivity extends BaseActivity {
	public EditText adListInput;
	public NativeAdBannerView adLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_ad);
		adListInput = (EditText) findViewById(R.id.test_ad_list_input);
		adLoader = (NativeAdBannerView) findViewById(R.id.test_ad_banner);
		findViewById(R.id.test_ad_list_button).setOnClickListener(new AdListTestClickListener(this));
		findViewById(R.id.test_ad_load_button).setOnClickListener(new LoadAdClickListener(this));
		findViewById(R.id.test_ad_video_button).setOnClickListener(new WatchVideoClickListener(this));
		findViewById(R.id.test_ad_interstitial_button).setOnClickListener(new InterstitialClickListener(this));
	}
}
