package ws.cysano.im.ui.cmn;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.rss.callback.RssNewsDetailProgressClient;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Shows one news article (the "url" extra) in a web view, with a spinner while it loads.
 */
public class RssNewsDetailActivity extends BaseActivity {
	public WebView webView;
	public View progressView;

	public static View getProgressView(RssNewsDetailActivity activity) {
		return activity.progressView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmn_rss_news_detail);
		progressView = findViewById(R.id.cmn_rss_news_detail_progress);
		webView = (WebView) findViewById(R.id.cmn_rss_news_detail_webview);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new RssNewsDetailProgressClient(this));
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
