/*
 * Shows one informational web page chosen by a numeric type passed as a string extra, using one
 * fixed URL per type with no brand checks. onCreate shows a loading dialog, configures the WebView
 * and calls loadPage. Each case in loadPage starts a load and attaches UrlInterceptClient, which
 * keeps navigation in the view and dismisses the dialog. Every type from 0 to 7 loads a page, so
 * only an unknown type leaves the dialog up until onDestroy closes it.
 */
package ws.cysano.im.ui.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.LoadingDialog;

import ws.cysano.sentry.R;

public class WebViewGdprActivity extends Activity {
    public WebView webView = null;
    public int pageType;
    public LoadingDialog dialog;

    /**
     * Loads each navigated URL in this same view and returns true so the WebView does not handle
     * it itself; both callbacks close the dialog if it is still showing.
     */
    private class UrlInterceptClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // / hide page loading progress dialog
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only dismisses the dialog; the base onPageFinished is not called.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);

        dialog = new LoadingDialog(this);
        dialog.show();

        webView = (WebView) findViewById(R.id.webview);

        // JavaScript stays enabled, while file-scheme pages may not read other file URLs or
        // cross-origin content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        Intent intent = getIntent();
        if (intent != null) {
            // parseInt throws NumberFormatException for a missing or non-numeric extra. With no
            // intent, pageType stays 0 and the terms page loads.
            pageType = Integer.parseInt(intent.getStringExtra("type"));
        }
        loadPage(pageType);
    }


    /**
     * load different web-view page according to type
     *
     * @param type
     *            page type
     */
    public final void loadPage(int type) {
        // Types 0 and 4 both load the terms page, and 1 and 3 the privacy page. Type 5 is the type
        // 2 FAQ page with an added query parameter.
        switch (type) {
            case 0: // terms.html

                try {
                    webView.loadUrl("http://www.infopages.example/tos");
                    // A new client is attached right after each load starts.
                    WebViewClient client = new UrlInterceptClient();
                    webView.setWebViewClient(client);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1: // privacy.html
                try {
                    webView.loadUrl("http://www.infopages.example/pp");
                    WebViewClient client = new UrlInterceptClient();
                    webView.setWebViewClient(client);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2: // faq.html
                try {
                    webView.loadUrl("http://www.infopages.example/faq");
                    WebViewClient client = new UrlInterceptClient();
                    webView.setWebViewClient(client);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3: // privacy.html
                try {
                    webView.loadUrl("http://www.infopages.example/pp");
                    WebViewClient client = new UrlInterceptClient();
                    webView.setWebViewClient(client);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4: // terms.html
                try {
                    webView.loadUrl("http://www.infopages.example/tos");
                    WebViewClient client = new UrlInterceptClient();
                    webView.setWebViewClient(client);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5: // faq.html
                try {
                    webView.loadUrl("http://www.infopages.example/faq?scrollto=decoy");
                    WebViewClient client = new UrlInterceptClient();
                    webView.setWebViewClient(client);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6: // official website
                try {
                    webView.loadUrl("http://www.infopages.example");
                    WebViewClient client = new UrlInterceptClient();
                    webView.setWebViewClient(client);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    // The only type pointing to a site outside the host used by the other cases.
                    webView.loadUrl("http://weixin.qq.com");
                    WebViewClient client = new UrlInterceptClient();
                    webView.setWebViewClient(client);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                // Unknown types load nothing and set no client, leaving the dialog open.
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that is still showing before the activity is destroyed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }



}
