/*
 * In-app browser: start passes a URL extra, and onCreate attaches a BrowserFragment, enables
 * JavaScript on its WebView, exposes WebAppBridge as "wecutapp", registers itself as the
 * WebViewListener and loads the URL. The listener callbacks keep the title and progress bar in
 * step with loading. shouldOverrideUrl sends listed shopping-app schemes to other apps and .apk
 * links to the app's downloader.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity
        implements BrowserFragment.WebViewListener {
    public BrowserFragment webFragment;
    public String url;
    public ProgressBar progressBar;
    public TextView titleView;
    public RelativeLayout topBar;
    public WebView webView;
    public List<String> urlSchemes;
    // 上一次的进度
    public int lastProgress;

    public static void start(Activity activity, String url) {
        Intent i = new Intent(activity, WebActivity.class);
        i.putExtra("url", url);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        url = getIntent().getStringExtra("url");
        String webViewClassName = WebView.class.getName();
        BrowserFragment fragment = new BrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putString("extra_webview_classname", webViewClassName);
        fragment.setArguments(arguments);
        webFragment = fragment;
        webFragment.attachTo(this, R.id.fragment_container, "BrowserFragment");
        WebAppBridge bridge = new WebAppBridge();
        // webView is read right after attachTo, so the fragment's WebView must exist once attachTo
        // returns.
        WebSettings settings = webFragment.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webFragment.webView.addJavascriptInterface(bridge, "wecutapp");
        webFragment.webViewListener = this;
        webView = webFragment.getWebView();
        initViews();
        // initSchemes runs before loadUrl so shouldOverrideUrl has the scheme list for the first
        // navigation.
        initSchemes();
        webView.loadUrl(url);
    }


    @Override
    public void onReceivedTitle(WebView view, String url) {
        // Uses the view's current title rather than the second argument.
        setTitleText(view.getTitle());
    }

    @Override
    public void onPageFinished(WebView view, String title) {
        setTitleText(title);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void initSchemes() {
        urlSchemes = new ArrayList<>();
        urlSchemes.add("taobao://");
        urlSchemes.add("tmall://");
        urlSchemes.add("openapp.jdmobile://");
        urlSchemes.add("intent://go/ju");
    }

    public void initViews() {
        setStatusBar(true, 2);
        topBar = (RelativeLayout) findViewById(R.id.topbar_rl);
        // When the preference read here is the string "true", the top bar is padded down by the
        // top_cover_reserved integer.
        String statusHeight = PreferenceHelper.getStringPref(this, "");
        if (statusHeight.equals("true")) {
            int topHeight = getResources().getInteger(R.integer.top_cover_reserved);
            topBar.setPadding(0, topHeight, 0, 0);
        }

        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tit_txt);
    }

    public final void setTitleText(final String title) {
        // Checks the URL the activity was started with, not the current page, so a start URL
        // containing ".taobao.com" keeps the title 商品详情 for every page.
        if (url != null && (url.contains(".taobao.com") || url.contains(".jd.com") || url.contains(".tmall.com"))) {
            titleView.setText("商品详情");
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {

        // Under 100, the bar shows the value and remembers it. At 100 it finishes from the last
        // value: above 65 it jumps to 100 and hides 50 ms later. Otherwise it steps to 65, then to
        // 90 after 50 ms, then to 100 and hides after 50 ms more, so a jump from 30 to 100 still
        // animates.
        if (progress >= 100) {
            if (lastProgress > 65) {
                progressBar.setProgress(100);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 50);
            } else {
                progressBar.setProgress(65);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(90);
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 50);
                    }
                }, 50);
            }
        } else {
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
            lastProgress = progress;
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, final String url) {
        // A true from launchExternalScheme, given the urlSchemes list, ends handling here.
        if (webFragment.launchExternalScheme(url, urlSchemes)) {
            return true;
        }

        // Only URLs ending exactly in ".apk" are downloaded, so "a.apk?v=2" falls through. The
        // toast shows when downloadApp returns false, and the URL counts as handled either way.
        if (url.endsWith(".apk")) {
            boolean isDownloaded = LoliCamApplication.instance.downloadApp(url, null, null, null);
            if (!isDownloaded) {
                Toast.makeText(this, "正在下载中...", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Any other URL is left to the fragment's WebView.
        return false;
    }


    // 供网页调用的JS接口
    public final class WebAppBridge {

    }
}
