/*
 * Builds a WebView that fills its parent and loads the stored URL. Each getLayout call makes a new
 * view and starts a new load.
 */
package com.dorlavo.momark.view.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web screen: a WebView showing the URL and following its links in place.
 */
public class WebLayout {
    private Context context;
    private String url;

    public WebLayout(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public View getLayout() {
        WebView webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A plain WebViewClient keeps followed links loading inside this view instead of passing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }
}
