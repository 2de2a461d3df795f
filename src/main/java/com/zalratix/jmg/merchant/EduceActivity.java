/*
 * Shows one of two HTML pages in a WebView, picked by the integer extra "posi", and sets the
 * toolbar title to match; JavaScript, file access and built-in zoom are turned on first.
 */
package com.zalratix.jmg.merchant;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 提现须知 / 关于我们
 */
public class EduceActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educe);
        findToolbarView();
        webview = (WebView) findViewById(R.id.play_content_wv);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        findToolbarView();
        webSettings.setBuiltInZoomControls(true);
        // "posi" defaults to 0 when absent, which matches neither case, so no title is set and
        // nothing is loaded.
        int pos = getIntent().getIntExtra("posi", 0);
        switch (pos) {
            case 1: {
                setMyTitle1("提现须知");
                webview.loadUrl("http://203.0.113.10:8088/app/withdrawNotice.html");
                break;
            }
            case 2: {
                setMyTitle1("关于我们");
                webview.loadUrl("http://shop.example:8088/app/html/aboutUs.html");
                break;
            }
        }
        webview.setWebViewClient(new webViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is none left does it finish the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps each tapped link inside this WebView,
            // so it builds the history that onKeyDown goes back through.
            view.loadUrl(url);
            return true;
        }
    }
}
