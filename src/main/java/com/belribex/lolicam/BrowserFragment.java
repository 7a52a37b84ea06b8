/*
 * Fragment that builds and configures a WebView when attached, shows it as its view and tears it
 * down when destroyed. The WebView class comes from the extra_webview_classname argument when that
 * names something other than WebView; otherwise a plain WebView is made. File uploads go through a
 * shared FileChooserState: a start method stores the page's callback and request code and launches
 * a picker, and onActivityResult hands the picked URIs back to that callback and clears it.
 * launchExternalScheme opens URLs with listed scheme prefixes in another app, and attachTo puts
 * the fragment into an activity container.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;

public class BrowserFragment extends Fragment {

    /**
     * Created on first use by ensureChooserState; holds the callback waiting for the current
     * picker result.
     */
    public FileChooserState chooserState;
    public WebView webView;
    public WebViewListener webViewListener;
    public String acceptType;

    public WebView getWebView() {
        StringUtils.newBuilder("getWebView: ").append(webView).toString();
        return webView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        String extraWebViewClassname = null;
        if (getArguments() != null) {
            extraWebViewClassname = getArguments().getString("extra_webview_classname");
        }
        // A custom class is only used when the argument is non-empty and differs from WebView's
        // own name; the same name or no arguments fall back to a plain WebView.
        if (!TextUtils.isEmpty(extraWebViewClassname) && !WebView.class.getName().equals(extraWebViewClassname)) {
            // 设定了其他类型webview
            try {
                // The named class must have a public constructor taking a single Context, and it
                // is built with the host activity.
                webView = (WebView) Class.forName(extraWebViewClassname).getConstructor(Context.class)
                        .newInstance(getActivity());
            } catch (Exception e) {
            }
        } else {
            // 默认配置
            webView = new WebView(getActivity());
        }

        // 全局
        final WebView view = webView;
        final int sdkVersion = Build.VERSION.SDK_INT;
        Context context = view.getContext();
        WebSettings settings = view.getSettings();
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 浮在内容之上
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true); // 支持 viewport
        settings.setLoadWithOverviewMode(true);

        // 缩放
        settings.setSupportZoom(true); //是否支持缩放
        settings.setBuiltInZoomControls(false); //是否使用内置缩放机制
        settings.setDisplayZoomControls(false); //是否显示缩放按钮

        // 缓存
        settings.setAppCacheEnabled(true); // 启用App Caches
        settings.setAppCachePath(context.getCacheDir().toString()); // 设置App缓存文件的路径
        // The cache size cap is only applied below API 18.
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 本地存储
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // A database path is only set below API 19, as the cache directory plus "/databases".
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            String path = context.getCacheDir() + "/databases";
            settings.setDatabasePath(path);
        }

        // 安全
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setAllowContentAccess(true); // 允许访问 Content Provider
        settings.enableSmoothTransition();//启用滚动视图窗口动画以获得更好的平滑过渡效果
        settings.setEnableSmoothTransition(true);
        settings.setAllowFileAccessFromFileURLs(false); //是否允许通过file url加载的Javascript读取本地文件
        settings.setAllowUniversalAccessFromFileURLs(false);

        // 行为
        settings.setMediaPlaybackRequiresUserGesture(true);
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        // 5.0以上以兼容模式加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 5.0+ 允许第三方 Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookie acceptance is set per WebView and only exists from API 21.
            cookieManager.setAcceptThirdPartyCookies(view, true);
        }
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        settings.setSavePassword(false);

        webView.setWebChromeClient(new FileChooserChromeClient(this));
        webView.setWebViewClient(new BrowserWebViewClient(this));

        // 移除系统注入的 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the WebView made in onAttach; no layout is inflated.
        return webView;
    }

    /**
     * The WebView outlives a destroyed view, so a recreated view shows it again; it is released
     * with the fragment. A new one is only made in onAttach.
     */
    @Override
    public void onDestroy() {
        // Cache, form data and history are cleared before destroy, since the WebView cannot be
        // used after destroy().
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the WebView pauses what it can, such as animations, while the fragment is
        // paused; onResume undoes it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String msg = "BrowserFragment onActivityResult: " + requestCode + ", " + resultCode;

        Uri result = null;
        super.onActivityResult(requestCode, resultCode, data);
        // 7890: 文件选择请求码
        if (requestCode == 7890 && requestCode == chooserState.requestCode) {
            if (chooserState.singleCallback != null) {
                // A canceled result or missing data gives null, e.g. backing out of the picker
                // yields onReceiveValue(null); the callback is then cleared so it is answered
                // once.
                result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                chooserState.singleCallback.onReceiveValue(result);
                chooserState.singleCallback = null;
                msg = "WebViewFileChooser result: " + result;
            } else if (chooserState.multiCallback != null) {
                Uri[] results = null;
                if (data != null) {
                    String dataString = data.getDataString();
                    int sdk = Build.VERSION.SDK_INT;
                    ClipData clipData = data.getClipData();
                    // Several picked files arrive as ClipData, one URI per item in order.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A data string, when present, replaces any ClipData array with a one-element
                    // array, e.g. 3 clip items plus a data string give 1 URI.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                // 回传结果
                chooserState.multiCallback.onReceiveValue(results);
                // Cleared after delivery; results stays null when data is null, and the callback
                // receives that null as-is.
                chooserState.multiCallback = null;
                if (results != null && results.length > 0) {
                    StringUtils.newBuilder("WebViewFileChooser results[0]: ").append(results[0]).toString();
                }
            }
        }
    }

    /**
     * 确保chooserState初始化
     */
    public final void ensureChooserState() {
        // Repeat calls keep the existing state and accept type.
        if (chooserState == null) {
            chooserState = new FileChooserState();
        }
        if (acceptType == null) {
            acceptType = "*/*";
        }
    }

    /**
     * 选择单个文件
     */
    public static void startSingleFileChooser(BrowserFragment fragment, ValueCallback<Uri> uploadMsg) {
        fragment.ensureChooserState();
        FileChooserState state = fragment.chooserState;
        String type = fragment.acceptType;
        // The shared state is reused, so this overwrites the request code and stores the callback
        // that onActivityResult later answers and clears.
        state.requestCode = 7890;
        state.singleCallback = uploadMsg;
        StringUtils.newBuilder("Fragment.startActivityForResult: ").append(state.requestCode)
                .append(", ").append(type).toString();

        // Started from the fragment so the result comes back to this fragment's onActivityResult.
        fragment.startActivityForResult(state.createIntent(type), state.requestCode);
    }

    /**
     * 选择多个文件
     */
    public static void startMultiFileChooser(BrowserFragment fragment, ValueCallback<Uri[]> uploadMsg) {
        fragment.ensureChooserState();
        FileChooserState state = fragment.chooserState;
        String type = fragment.acceptType;
        // Same flow as the single chooser, but the Uri[] callback is stored; a single callback
        // still set is left in place and is checked first in onActivityResult.
        state.requestCode = 7890;
        state.multiCallback = uploadMsg;
        StringUtils.newBuilder("Fragment.startActivityForResult: ").append(state.requestCode)
                .append(", ").append(type).toString();

        fragment.startActivityForResult(state.createIntent(type), state.requestCode);
    }

    /**
     * 选择器配置
     */
    public static class FileChooserState {
        public ValueCallback<Uri> singleCallback;
        public ValueCallback<Uri[]> multiCallback;
        /**
         * -1 until a start method sets the chooser request code.
         */
        public int requestCode = -1; // 请求码

        /**
         * Private constructor; instances come from ensureChooserState.
         */
        private FileChooserState() {
        }

        public final Intent createIntent(String acceptType) {
            // GET_CONTENT with CATEGORY_OPENABLE asks only for items that can be opened as
            // streams, filtered by the given MIME type and shown in the system chooser with no
            // title.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(acceptType); // 只选择特定类型
            return Intent.createChooser(intent, null);
        }
    }


    /**
     * 启动第三方App
     */
    public boolean launchExternalScheme(String url, List<String> schemes) {
        // Stays false; the method returns true only after an activity has been started.
        boolean urlIsOk = false;
        // Only the first scheme that prefixes the URL is tried, e.g. url "tel:123" with schemes
        // ["sms:", "tel:"] tries "tel:" and then stops.
        for (String scheme : schemes) {
            if (url.startsWith(scheme)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                // 检查安装情况
                PackageManager manager = getActivity().getPackageManager();
                boolean moduleIsOk = false;
                // If no default activity resolves, a non-empty query of matching activities still
                // counts as installed.
                if (manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list != null && !list.isEmpty()) {
                        moduleIsOk = true;
                    }
                } else {
                    moduleIsOk = true;
                }
                if (moduleIsOk) {
                    startActivity(intent);
                    return true;
                } else {
                    String msg = "Can not find activity to handle \"" + scheme + "\" schema.";
                }
                // Reached only when no handler was found; the loop stops and false is returned.
                break;
            }
        }
        return urlIsOk;
    }

    /**
     * 页面加载事件回调
     */
    public interface WebViewListener {
        void onPageStarted(WebView view, String url, Bitmap icon);
        boolean shouldOverrideUrl(WebView view, String url);
        void onPageFinished(WebView view, String url);
        void onReceivedTitle(WebView view, String title);
        void onProgressChanged(WebView view, int progress);
    }


    /**
     * 将此 Fragment 添加到 activity 的指定容器
     *
     * @param activity
     * @param id        容器 id
     * @param tag       Fragment 的 tag
     */
    public void attachTo(FragmentActivity activity, int id, String tag) {
        final FragmentManager manager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();

        transaction.add(id, this, tag);
        transaction.replace(id, this, tag);
        transaction.commit();
        // Runs the commit right away so the fragment is attached when attachTo returns.
        manager.executePendingTransactions();
    }
}
