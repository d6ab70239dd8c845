/*
 * Receives calls from page JavaScript and turns them into native actions. Five of the six entry
 * points take a JSON string. They parse it with JsonUtil into a JsBridgeBean and hand it to a
 * JsDispatch built from the same context and WebView. The action is chosen by the bean's
 * bridgeName, not by which entry point the page called. openApp instead takes a raw link and
 * launches it itself, falling back to a toast or a download page.
 */
package com.briteza.flutter_common_webview.webview;

import static com.briteza.flutter_common_webview.webview.WebViewConstants.WEBVIEW_TAG;
import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.REQUEST_CODE_OPEN_UQT_APP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

/**
 * @Description: Javascript交互桥接
 */
public class JavascriptBridge {
    /**
     * Cast to Activity inside openApp's try block, so a context that is not an Activity makes the
     * cast throw and ends in the failure toasts.
     */
    private Context mContext;
    /**
     * Created in the constructor from the WebView passed there; setWebView replaces only mWebView,
     * not the one held by this dispatcher.
     */
    private JsDispatch mJsDispatch;
    private WebView mWebView;

    private IJavascriptObserver observer;

    public JavascriptBridge(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
        mJsDispatch = new JsDispatch(context, webView);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    public void setObserver(IJavascriptObserver observer) {
        this.observer = observer;
    }
    
    /**
     * Empty input, JSON that fromJson cannot parse (it returns null) or a missing bridgeName drops
     * the message with no reply. Example: {"bridgeName":"closeWeb"} finishes the hosting Activity
     * through JsDispatch.
     */
    @JavascriptInterface
    public void postMessage(String json) {
        Log.i(WEBVIEW_TAG, "JavascriptBridge postMessage json: " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JsBridgeBean jsBridgeBean = JsonUtil.fromJson(json, JsBridgeBean.class);
        if (jsBridgeBean == null ||
                TextUtils.isEmpty(jsBridgeBean.getBridgeName())) {
            return;
        }
        mJsDispatch.parseJavaScript(jsBridgeBean);
    }

    /**
     * Uses the same parse-and-dispatch path as postMessage. JsDispatch has no case for exitLogin,
     * so a bean carrying that name reaches its default branch and nothing happens. A bean naming
     * closeWeb still closes the page.
     */
    @JavascriptInterface
    public void exitLogin(String json) {
        Log.i(WEBVIEW_TAG, "JavascriptBridge exitLogin json: " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JsBridgeBean jsBridgeBean = JsonUtil.fromJson(json, JsBridgeBean.class);
        if (jsBridgeBean == null ||
                TextUtils.isEmpty(jsBridgeBean.getBridgeName())) {
            return;
        }
        mJsDispatch.parseJavaScript(jsBridgeBean);

    }

    /**
     * Same path as postMessage; JsDispatch finishes the Activity for either close name, whichever
     * of the two entry points received it.
     */
    @JavascriptInterface
    public void closeWeb(String json) {
        Log.i(WEBVIEW_TAG, "JavascriptBridge closeWeb json: " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JsBridgeBean jsBridgeBean = JsonUtil.fromJson(json, JsBridgeBean.class);
        if (jsBridgeBean == null ||
                TextUtils.isEmpty(jsBridgeBean.getBridgeName())) {
            return;
        }
        mJsDispatch.parseJavaScript(jsBridgeBean);
    }

    @JavascriptInterface
    public void closePaymentWeb(String json) {
        Log.i(WEBVIEW_TAG, "JavascriptBridge closeWeb json: " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JsBridgeBean jsBridgeBean = JsonUtil.fromJson(json, JsBridgeBean.class);
        if (jsBridgeBean == null ||
                TextUtils.isEmpty(jsBridgeBean.getBridgeName())) {
            return;
        }
        mJsDispatch.parseJavaScript(jsBridgeBean);
    }

    /**
     * The link goes straight into an ACTION_VIEW intent. X5WebViewActivity reloads the page when
     * this request code comes back with RESULT_OK.
     */
    @JavascriptInterface
    public void openApp(String url) {
        Log.i(WEBVIEW_TAG, "JavascriptBridge openApp url: " + url);
        if (!TextUtils.isEmpty(url)) {
            try {
                // 打开深度链接
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPEN_UQT_APP);
            } catch (Exception e) {
                if (url.startsWith("uqt://")) {
                    // 未安装对应App，去下载页面
                    Toast.makeText(mContext, "请先下载示例e通App", Toast.LENGTH_SHORT).show();
                    try {
                        // 打开下载页面
                        Uri uri = Uri.parse("http://download.example/app.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        ((Activity) mContext).startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(mContext, "打开下载页面失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "打开第三方APP失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * url, name and downUrl travel inside the JSON's data object and are read by
     * JsDispatch.openFinanceApp once the bridgeName routes there.
     */
    @JavascriptInterface
    public void openFinanceApp(String json) {
        Log.i(WEBVIEW_TAG, "JavascriptBridge openFinanceApp json: " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JsBridgeBean jsBridgeBean = JsonUtil.fromJson(json, JsBridgeBean.class);
        if (jsBridgeBean == null ||
                TextUtils.isEmpty(jsBridgeBean.getBridgeName())) {
            return;
        }
        mJsDispatch.parseJavaScript(jsBridgeBean);
    }
}
