/*
 * Shows a web article full screen: createExtras packs an article layer's address and title into a
 * Bundle, and the activity reads those two keys back from its intent for the title and the page to
 * load.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.source.mag.LayerExtraArticle;

/**
 * The article behind an article layer of a book page, shown as a web page ("url", "title").
 */
public class ArticleDetailActivity extends BaseActivity {

    public static Bundle createExtras(LayerExtraArticle article) {
        Bundle extras = new Bundle();
        extras.putString("url", article.getUrl());
        extras.putString("title", article.getTitle());
        return extras;
    }

    @Override
    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
