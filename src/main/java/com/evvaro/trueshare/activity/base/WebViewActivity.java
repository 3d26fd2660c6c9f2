/*
 * Screen that shows a web page inside the app, with a progress bar. start packs the URL and an
 * optional title into the intent. onCreate falls back to a default title, turns relative URLs into
 * absolute ones on the site root, copies the API session cookies into the WebView and then loads
 * the page. Links with http or https stay in the WebView; any other scheme is handed to the
 * system.
 */
package com.evvaro.trueshare.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.service.communicate.ApiClient;

import java.net.HttpCookie;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * An empty title is left out of the intent, so onCreate shows its default title.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        if(!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        context.startActivity(intent);
    }

    /**
     * Copies each cookie from ApiClient's java.net cookie store into the WebView cookie store, so
     * pages load with the same session as API calls. Only name, value and domain are kept. It runs
     * before loadUrl so the first request already carries the cookies.
     */
    private void syncCookies() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();

        for (HttpCookie cookie : ApiClient.getCookieManager().getCookieStore().getCookies()) {
            StringBuilder cookieBuilder = new StringBuilder();
            cookieBuilder.append(cookie.getName());
            cookieBuilder.append("=");
            cookieBuilder.append(cookie.getValue());
            cookieBuilder.append("; domain=");
            cookieBuilder.append(cookie.getDomain());
            cookieManager.setCookie("http://www.app.example", cookieBuilder.toString());
        }

        cookieSyncManager.sync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("title");
        super.setTitleText(TextUtils.isEmpty(title) ? "小行家" : title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = ((WebView) findViewById(R.id.webview));
        String url = getIntent().getStringExtra("url");
        // Without a URL the activity shows only its title and loads nothing.
        if(!TextUtils.isEmpty(url)) {
            webView.setWebChromeClient(new MyWebChromeClient());
            webView.setWebViewClient(new MyWebViewClient());
            progressBar.setVisibility(View.VISIBLE);
            // A cached copy is used whenever one exists, even an expired one; the network is used
            // only otherwise.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setJavaScriptEnabled(true);
            // Relative paths are resolved against the site root
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                // For example, "/news/1" and "news/1" both become the site root followed by
                // "/news/1".
                if (url.startsWith("/")) {
                    url = "http://www.app.example" + url;
                } else {
                    url = "http://www.app.example/" + url;
                }
            }
            syncCookies();
            webView.loadUrl(url);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar is hidden only at 100; lower values just move it.
            if(newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:") ) {
                // Returning false lets the WebView load the page itself.
                return false;
            }

            // Otherwise allow the OS to handle it
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app handles the link's scheme: the page stays as it is.
            }
            return true;
        }
    }

}
