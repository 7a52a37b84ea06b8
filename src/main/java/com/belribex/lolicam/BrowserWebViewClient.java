/*
 * Steers a WebView for a BrowserFragment. It logs each load step, holds back network images until
 * a page finishes, and cancels any page with an SSL error. When the fragment's webViewListener is
 * set, it is told of page starts and finishes and gets the first chance to claim a URL. Other URLs
 * whose scheme is not one of the listed web or local schemes but that contain :// are consumed
 * instead of loaded.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserWebViewClient extends WebViewClient{
    public final BrowserFragment owner;

    public BrowserWebViewClient(BrowserFragment owner)
    {
        this.owner =owner;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        StringUtils.logConcatTwo("onLoadResource: ", url);
        super.onLoadResource(view, url);
    }
    /**
     * 页面加载完成
     *
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        StringUtils.logConcatTwo("onPageFinished ", url);
        super.onPageFinished(view, url);
        // Lifts the image block set in onPageStarted, so the images held back during loading are
        // fetched now.
        if (view.getSettings().getBlockNetworkImage()) {
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            view.getSettings().setBlockNetworkImage(false);
        }
        if (owner.webViewListener != null) {
            // The page URL, not a title, is what gets passed to onReceivedTitle here.
            owner.webViewListener.onReceivedTitle(view, url);
        }
    }

    /**
     * 页面开始加载
     *
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        StringUtils.logConcatTwo("onPageStarted ", url);
        super.onPageStarted(view, url, favicon);
        // Network images stay blocked for the whole load, and onPageFinished lifts the block. The
        // inner check turns on automatic image loading in case it was off.
        if (!view.getSettings().getBlockNetworkImage()) {
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            view.getSettings().setBlockNetworkImage(true);
        }

        if (owner.webViewListener != null) {
            owner.webViewListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // Every SSL error cancels the load, whatever the error type.
        handler.cancel();
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // 以下判断是为了自定义页面调用外部应用
        if (owner.webViewListener != null && owner.webViewListener.shouldOverrideUrl(view, url)) {
            StringUtils.logConcatTwo("shouldOverrideUrlLoading#1 ", url);
            // Returning true keeps the WebView from loading the URL, because the listener has
            // taken it.
            return true;
        }else if (!url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("file://") && !url.startsWith("ftp://") && !url.startsWith("javascript:")
                && !url.startsWith("about:") && !url.startsWith("folder://") && url.contains("://")) {
            StringUtils.logConcatTwo("shouldOverrideUrlLoading#2 ", url);
            return true;
        }else {
            StringUtils.logConcatTwo("shouldOverrideUrlLoading#3 ", url);
            // The default returns false, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
